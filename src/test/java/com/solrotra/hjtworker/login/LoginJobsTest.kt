/*
 * Tests the login paths end to end under Robolectric against a backend started for each test. They
 * cover password login and the masked account name it remembers, face login and password reset
 * through FaceLoginActivity and the SenseTime face screen, an update offered by PugyUpdate and
 * downloaded through FileDownloader to the installer, and leaving the face screen mid-match. The
 * helpers build LoginActivity, type an account, click a link and follow started activities with
 * started(), which consumes the queue until the wanted class appears. Face paths feed a camera
 * frame on every poll until a caller's condition holds, because the match and the starts after it
 * run asynchronously.
 */
package com.solrotra.hjtworker.login

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import backend.BackendServer
import com.liulishuo.filedownloader.services.FileDownloadService
import com.sensetime.liveness.silent.ui.camera.SenseCamera
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.TestSupport
import com.solrotra.hjtworker.login.forgotpwd.ForgotPwdActivity
import com.solrotra.hjtworker.update.PugyUpdate
import com.solrotra.hjtworker.update.UpdateUtil
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.widget.dialog.UpdateDialog
import com.welrivik.faceCheck.shangtang.STFaceCheck2Activity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URL
import java.nio.file.Paths
import java.time.Duration

/** Jobs 3–6: log in with a password or by face, reset a forgotten password by face, get the app updated. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    private lateinit var server: BackendServer
    /**
     * Read on each use, so it always gives the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestSupport.startBackend()
        // a new process reads the last user name from its file, not from an earlier test's memory
        LoginUtil.mHistoryName = null
    }

    @After
    fun tearDown() {
        TestSupport.stopBackend(server)
    }

    /**
     * Passes once the activity has started MainActivity, dropping any other starts before it.
     */
    private fun opensMain(activity: Activity) = started(activity, MainActivity::class.java)

    /** From the login screen's link [linkId] with [account] typed: the face screen, fed frames showing a face until [done]. */
    private fun throughFace(linkId: Int, account: String, done: (login: LoginActivity, face: Activity) -> Boolean): FaceLoginActivity {
        // Granted before the login screen is built, so permission requests do not hold up the face
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.editTextIdCard).setText(account)
        login.findViewById<View>(linkId).performClick()
        // Cast so that callers get the face-login screen back to check its title or whether it is
        // finishing.
        val faceLogin = TestSupport.launch(started(login, FaceLoginActivity::class.java)) as FaceLoginActivity
        // The face-login screen's own button starts the SenseTime face screen.
        faceLogin.findViewById<View>(R.id.buttonLogin).performClick()
        val face = TestSupport.launch(started(faceLogin, STFaceCheck2Activity::class.java))
        // 640*480*3/2 = 460800 bytes for one 640x480 frame, filled with a varying byte pattern.
        val frame = ByteArray(640 * 480 * 3 / 2) { (it * 37 % 251).toByte() }
        // done runs after every frame, and callers keep state between calls because the starts it
        // inspects are consumed as they are read.
        TestSupport.waitUntil(20000) { SenseCamera.feedFrame(frame); done(login, face) }
        return faceLogin
    }

    /** The next activity [from] starts of class [cls] (permission requests are started activities too). */
    private fun started(from: Activity, cls: Class<*>): Intent {
        var next: Intent? = null
        // Each poll consumes one queued start, so starts of other classes, such as permission
        // requests, are dropped.
        TestSupport.waitUntil { next = shadowOf(from).nextStartedActivity; next?.component?.className == cls.name }
        return next!!
    }

    private fun submit(account: String, password: String): LoginActivity {
        // A new login screen for each call, with both fields filled in before the button is
        // clicked.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editTextIdCard).setText(account)
        activity.findViewById<EditText>(R.id.editTextPasswd).setText(password)
        // Returns right after the click. Callers either wait for its effects or assert a check
        // that happens on the spot.
        activity.findViewById<TextView>(R.id.buttonLogin).performClick()
        return activity
    }

    @Test
    fun goodPasswordOpensMainWithTokenAndUserSaved() {
        val activity = submit("450102199001011234", "abc12345")
        opensMain(activity)
        assertTrue(LoginUtil.isLogin())
        assertEquals("张三", LoginUtil.getUserInfo()!!.name)

        // next time the last user name comes back masked, and logs in as it is
        LoginUtil.loginOut()
        LoginUtil.mHistoryName = null // as in a new process
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The 18-character account keeps its first four and last four characters, with the 10
        // between them masked.
        assertEquals("4501**********1234", again.findViewById<EditText>(R.id.editTextIdCard).text.toString())
        // Only the password is typed: the masked account text is submitted as it stands.
        again.findViewById<EditText>(R.id.editTextPasswd).setText("abc12345")
        again.findViewById<TextView>(R.id.buttonLogin).performClick()
        opensMain(again)
    }

    @Test
    fun wrongPasswordShowsServerMessageAndBadAccountIsRefused() {
        submit("450102199001011234", "wrong999")
        // The server's answer comes asynchronously, so the test waits for any toast before
        // comparing it.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertTrue(!LoginUtil.isLogin())

        // A 7-digit account is refused locally, and the toast is asserted without waiting.
        submit("1380013", "abc12345")
        assertEquals("账号格式不正确", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun faceLoginOpensMain() {
        var main: Intent? = null
        val faceLogin = throughFace(R.id.textViewFace, "450102199001011234") { login, _ ->
            main = main ?: shadowOf(login).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name }
            main != null
        }
        assertTrue(faceLogin.isFinishing)
        assertEquals("张三", LoginUtil.getUserInfo()!!.name)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPasswordResetByFaceLogsInAfterwards() {
        var next: Intent? = null
        val faceLogin = throughFace(R.id.textViewForgot, "450102199001011234") { _, face ->
            next = next ?: shadowOf(face).nextStartedActivity?.takeIf { it.component?.className == ForgotPwdActivity::class.java.name }
            next != null
        }
        // The face-login screen's title shows it was opened from the forgot-password link.
        assertEquals("忘记密码", faceLogin.findViewById<TextView>(R.id.textCenterTitle).text.toString())
        val reset = TestSupport.launch(next!!)
        reset.findViewById<EditText>(R.id.editTextNewPass).setText("newpass88")
        reset.findViewById<EditText>(R.id.editTextConfirmNewPass).setText("newpass99")
        reset.findViewById<View>(R.id.textSubmit).performClick()
        // Mismatched entries are refused on the spot, before anything is submitted.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        reset.findViewById<EditText>(R.id.editTextConfirmNewPass).setText("newpass88")
        reset.findViewById<View>(R.id.textSubmit).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "重置密码成功" }
        // On success both the reset screen and the face-login screen close, and the new password
        // then logs in.
        assertTrue(reset.isFinishing && faceLogin.isFinishing)
        opensMain(submit("450102199001011234", "newpass88"))
    }

    @Test
    fun aNamedUpdateIsOfferedDownloadedAndHandedToTheInstaller() {
        // The package is served by the test backend, so its bytes can be compared after the
        // download.
        val apk = server.baseUrl() + "files/apk/worker-2.0.0.apk"
        // Set before checkUpdate and cleared in finally, so later tests in the same process see no
        // update.
        System.setProperty("pgyer.update", "200,2.0.0,$apk,true,修复已知问题")
        try {
            PugyUpdate.checkUpdate(app) // as App does at start
            // FileDownloader's service, bound in this process
            val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
            // Binding to the separate-process service then returns this in-process binder.
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, FileDownloadService.SeparateProcessService::class.java), service.onBind(Intent()))

            Robolectric.buildActivity(LoginActivity::class.java).setup()
            TestSupport.waitUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("发现新版本 v2.0.0", dialog.findViewById<TextView>(com.solrotra.gxbworker.R.id.textTitle).text.toString())
            assertEquals("修复已知问题", dialog.findViewById<TextView>(R.id.textMsg).text.toString())
            // The cancel button stays hidden for this update, so the only way on is to download.
            assertFalse(dialog.findViewById<View>(R.id.btnCancle).isShown)
            ShadowStatFs.registerStats("/", 1000, 1000, 1000) // room for the download
            // UpdateUtil and FileProvider keep the storage path of their first use, and one process runs all tests here
            val root = UpdateUtil::class.java.getDeclaredField("fileDownPath").apply { isAccessible = true }.get(null) as String
            // Points external storage at the root UpdateUtil already cached, minus its /AppUpdate
            // folder, so the download and the provider agree on paths.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(root.removeSuffix("/AppUpdate")))
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
            dialog.findViewById<View>(com.solrotra.gxbworker.R.id.btnCommit).performClick()

            var install: Intent? = null
            // Each poll advances the looper 20 ms and consumes one start, until one with
            // ACTION_VIEW appears.
            TestSupport.waitUntil {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the downloader reports after short delays
                install = shadowOf(app).nextStartedActivity
                install?.action == Intent.ACTION_VIEW
            }
            assertEquals("application/vnd.android.package-archive", install!!.type)
            // the installer gets the downloaded package through the app's file provider (root "external")
            val uri = install!!.data!!
            assertEquals(app.packageName + ".fileprovider", uri.authority)
            assertEquals("/external/AppUpdate/gjt_v200.apk", uri.path) // in the app's update folder
            // The file the URI points to must match the served package byte for byte.
            assertArrayEquals(URL(apk).readBytes(), File(Environment.getExternalStorageDirectory(), uri.path!!.removePrefix("/external/")).readBytes())
        } finally {
            System.clearProperty("pgyer.update")
            // The cached package info is reset along with the property, so later checks start
            // empty.
            UpdateUtil.mApkInfo = null
        }
    }

    @Test
    fun leavingTheFaceScreenWhileItsMatchIsUnderWayLogsNoOneIn() {
        var face: Activity? = null
        // the match and the login after it run while the screen's loading dialog shows
        throughFace(R.id.textViewFace, "450102199001011234") { _, f ->
            face = f
            // Feeding stops once the face screen's private loading dialog shows, while the match
            // is still under way.
            ReflectionHelpers.getField<Dialog?>(f, "mLoadingDialog")?.isShowing == true
        }
        // Pauses, stops and destroys the face screen by hand, as leaving it would.
        ShadowInstrumentation.getInstrumentation().run { callActivityOnPause(face); callActivityOnStop(face); callActivityOnDestroy(face) }
        // Gives pending work time to finish, after which no one may be logged in.
        TestSupport.settle(1000)
        assertFalse(LoginUtil.isLogin())
    }
}
