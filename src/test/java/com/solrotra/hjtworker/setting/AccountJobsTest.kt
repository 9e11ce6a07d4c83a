/*
 * Robolectric tests for settings, password change, phone rebinding, the SMS identity check, help
 * contacts and the about screen, each run against its own backend. Some tests edit the backend's
 * JSON data through db() before opening the screen that reads it. Screens are built directly with
 * open(), or launched from the intent that the previous screen started, taken with started().
 * passFace handles the face check in the middle of a flow. It grants the permissions, takes the
 * face screen's start-for-result intent, launches it, feeds it camera frames until it finishes,
 * and hands its result back to the screen that asked.
 */
package com.solrotra.hjtworker.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import cn.jpush.android.api.JPushInterface
import com.allen.library.SuperTextView
import com.sensetime.liveness.silent.ui.camera.SenseCamera
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.TestSupport
import com.solrotra.hjtworker.TestSupport.toast
import com.solrotra.hjtworker.about.AboutActivity
import com.solrotra.hjtworker.home.help.HelpAndFeedBackActivity
import com.solrotra.hjtworker.setting.bindmobile.BindMobileActivity
import com.solrotra.hjtworker.setting.bindmobile.CheckSafeActivity
import com.solrotra.hjtworker.widget.dialog.tdialog.TDialog
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import com.welrivik.faceCheck.shangtang.STFaceCheck2Activity
import org.junit.After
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 53, 57–62: settings, password, phone binding, help and about. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private lateinit var server: BackendServer
    /**
     * A getter, so every use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestSupport.startBackend()
    }

    @After
    fun tearDown() {
        TestSupport.stopBackend(server)
    }

    /**
     * The backend's live data object; tests change it in place, and the next request that reads
     * those fields sees the change.
     */
    private fun db() = TestSupport.db(server)

    /**
     * setClass changes and returns the passed intent, so extras put on it beforehand go with it;
     * the default Intent() is a new one per call.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    /** The next activity [from] starts, passing over permission requests. */
    private fun started(from: Activity, explicit: Boolean = true): Intent {
        var next: Intent? = null
        // Every poll pops one intent, so intents skipped because they lack a component are gone
        // for later calls; explicit=false accepts them, as for the dial intent.
        TestSupport.waitUntil { next = shadowOf(from).nextStartedActivity; next != null && (!explicit || next!!.component != null) }
        return next!!
    }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * The text shown on the right side of the settings row.
     */
    private fun right(a: Activity, id: Int) = a.findViewById<SuperTextView>(id).rightString

    /** Clicks [id] in the shown TDialog of [a]. */
    private fun dialogClick(a: Activity, id: Int) {
        var v: View? = null
        TestSupport.waitUntil {
            // Only the last TDialog whose dialog is showing is searched, so a dismissed or older
            // dialog cannot take the click; the loop waits for it to appear.
            v = (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<TDialog>()
                .lastOrNull { it.dialog?.isShowing == true }?.dialog?.findViewById(id)
            v != null
        }
        v!!.performClick()
    }

    /** Feeds frames showing a face to the face screen [from] opened, and hands its result back. */
    private fun passFace(from: Activity, type: String) {
        // Granted before the face screen checks them, so it goes on to its camera without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var request: Intent? = null
        // Taken from the for-result queue, which keeps the request intent needed later to hand
        // back the result.
        TestSupport.waitUntil { request = shadowOf(from).nextStartedActivityForResult?.intent; request?.component != null }
        // the same start stands in the list of started screens, which hands back the latest first
        while (shadowOf(from).nextStartedActivity != null) Unit
        assertEquals(STFaceCheck2Activity::class.java.name, request!!.component!!.className)
        assertEquals(type, request!!.getStringExtra("type"))
        val face = TestSupport.launch(request!!)
        // One 640×480 frame in NV21 size, 640*480*3/2 = 460800 bytes. Byte i is i*37 mod 251, for
        // example 0, 37, 74, and at i=7, 259 mod 251 = 8.
        val frame = ByteArray(640 * 480 * 3 / 2) { (it * 37 % 251).toByte() }
        // Each poll feeds one more frame, until the face screen finishes itself.
        TestSupport.waitUntil(20000) { SenseCamera.feedFrame(frame); face.isFinishing }
        // Delivers the face screen's own result code and data to the screen that started it, as if
        // it had returned.
        shadowOf(from).receiveResult(request!!, shadowOf(face).resultCode, shadowOf(face).resultIntent)
    }

    @Test
    fun settingsShowThePhoneClearTheCacheAndOpenTheirEntries() {
        TestSupport.login()
        val setting = open(SettingActivity::class.java)
        // The bound number is shown with its middle four digits masked, so 13800138000 appears as
        // 138****8000.
        assertEquals("138****8000", right(setting, R.id.superTextBindMobile))
        // A file placed in the cache directory, so its deletion proves the clear reached the
        // files.
        val cached = File(setting.cacheDir, "page.tmp").apply { writeText("x") }
        click(setting, R.id.superTextCache)
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("确认要清除缓存吗？", confirm.findViewById<TextView>(R.id.message).text.toString())
        confirm.findViewById<View>(R.id.positiveButton).performClick()
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast())
        assertFalse(cached.exists())
        // Both the version and the about rows lead to AboutActivity, and the phone row goes first
        // to the identity check screen, not to the binding screen.
        for ((id, screen) in listOf(R.id.superTextVersion to AboutActivity::class.java, R.id.superTextAbout to AboutActivity::class.java,
                R.id.superTextEditPass to EditPassActivity::class.java, R.id.superTextBindMobile to CheckSafeActivity::class.java)) {
            click(setting, id)
            assertEquals(screen.name, started(setting).component!!.className)
        }
    }

    @Test
    fun aChangedPasswordNeedsTheOldOneAndLogsInNextTime() {
        TestSupport.login()
        // job 53: the first change after an invitation cannot be left with back
        val first = open(EditPassActivity::class.java, Intent().putExtra("isFirst", true))
        // Only a key-down for back is sent; the screen must stay open.
        first.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(first.isFinishing)

        val edit = open(EditPassActivity::class.java)
        fun fill(old: String, new: String, confirm: String) {
            type(edit, R.id.editTextOldPass, old); type(edit, R.id.editTextNewPass, new); type(edit, R.id.editTextConfirmNewPass, confirm)
        }
        // A six-character new password leaves submit disabled, so no request is made.
        fill("abc12345", "short1", "short1")
        assertFalse(edit.findViewById<View>(R.id.textSubmit).isEnabled)
        fill("wrong999", "newpass88", "newpass88")
        click(edit, R.id.textSubmit)
        // The wrong old password is refused through a toast helper. The mismatch below is asserted
        // straight after the click because it is shown at once.
        toast("原密码错误")
        fill("abc12345", "newpass88", "newpass99")
        click(edit, R.id.textSubmit)
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        fill("abc12345", "newpass88", "newpass88")
        click(edit, R.id.textSubmit)
        toast("修改密码成功")
        assertTrue(edit.isFinishing)
        TestSupport.login(password = "newpass88")
        // runCatching turns the expected login failure into a value, so the old password being
        // refused is what passes.
        assertTrue(runCatching { TestSupport.login(password = "abc12345") }.isFailure)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aNewPhoneIsBoundAfterAFaceCheckWithTheCodeSentToIt() {
        TestSupport.login()
        val setting = open(SettingActivity::class.java)
        click(setting, R.id.superTextBindMobile)
        val check = TestSupport.launch(started(setting))
        TestSupport.waitUntil { check.findViewById<View>(R.id.btnNext).isShown }
        // The name is shown masked, with every character but the last hidden.
        assertEquals("*三", check.findViewById<TextView>(R.id.textName).text.toString())
        click(check, R.id.btnNext)
        // "1006" must be the type the check screen sends to the face screen.
        passFace(check, "1006")
        val bind = TestSupport.launch(started(check))
        assertTrue(bind is BindMobileActivity)

        // job 60
        type(bind, R.id.editTextMobile, "13800138000")
        // The current number is refused when the code is asked for, so no SMS is sent for it.
        click(bind, R.id.butonValidateCode)
        assertEquals("新绑定的手机号不能和原本绑定的手机号一致", ShadowToast.getTextOfLatestToast())
        type(bind, R.id.editTextMobile, "13900139000")
        click(bind, R.id.butonValidateCode)
        toast("发送验证码成功")
        val code = server.lastSmsCode("13900139000")
        // Each digit is raised by one mod 10, so a code such as 4821 becomes 5932: the same length
        // and wrong in every digit.
        type(bind, R.id.editTextCode, code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")) // another code of its length
        click(bind, R.id.btnNextMobile)
        toast("验证码错误或已过期")
        type(bind, R.id.editTextCode, code)
        click(bind, R.id.btnNextMobile)
        toast("绑定手机号成功")
        assertTrue(bind.isFinishing)
        // The settings screen opened at the start shows the new number, masked the same way.
        assertEquals("139****9000", right(setting, R.id.superTextBindMobile))
    }

    @Test
    fun aPhoneOnlyUserPassesTheCheckWithAnSmsCode() {
        // Blanking the first user's ID number leaves a phone-only account, which must log in by
        // phone and be checked by SMS.
        db().getAsJsonArray("users")[0].asJsonObject.addProperty("idNum", "")
        TestSupport.login("13800138000", "abc12345")
        val check = open(CheckSafeActivity::class.java)
        // The SMS layout shows only once the check screen has chosen the phone route.
        TestSupport.waitUntil { check.findViewById<View>(R.id.layoutMoblie).isShown }
        assertEquals("138****8000", check.findViewById<TextView>(R.id.editTextMobile).text.toString())
        click(check, R.id.butonValidateCode)
        toast("发送验证码成功")
        type(check, R.id.editTextValidateCode, server.lastSmsCode("13800138000"))
        click(check, R.id.btnNextMobile)
        toast("校验成功，请重新绑定手机号")
        assertEquals(BindMobileActivity::class.java.name, started(check).component!!.className)
    }

    @Test
    fun helpShowsTheBackendsContactsAndSaysWhichAreMissing() {
        TestSupport.login()
        val help = open(HelpAndFeedBackActivity::class.java)
        // Waiting for the list means the help data, including the contacts, has been loaded.
        TestSupport.waitUntil { (help.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) > 0 }
        click(help, R.id.textConsult)
        started(help).run {
            assertEquals(PublicWebActivity::class.java.name, component!!.className)
            assertEquals(server.baseUrl() + "worker-app-h5/consult?from=app", getStringExtra("url"))
        }
        click(help, R.id.textCall)
        // The dial intent has no component, so explicit must be false or it would be skipped.
        assertEquals("tel:400-000-0000", started(help, explicit = false).dataString)

        // Clears the help link and phone number in the backend, and a newly opened help screen
        // reads them empty.
        db().getAsJsonObject("settings").getAsJsonObject("help").run { addProperty("url", ""); addProperty("telephone", "") }
        val empty = open(HelpAndFeedBackActivity::class.java)
        // There is no list count to wait on here, so the new screen is given time to load.
        TestSupport.settle(500)
        click(empty, R.id.textConsult)
        assertEquals("客服很懒，没有留下咨询链接", ShadowToast.getTextOfLatestToast())
        click(empty, R.id.textCall)
        assertEquals("客服很懒，没有留下联系电话", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutShowsVersionAndAgreementsAndKeepsThePushSwitch() {
        // No login is needed for the about screen.
        val about = open(AboutActivity::class.java)
        assertTrue(about.findViewById<TextView>(R.id.textVersion).text.startsWith("版本号：v"))
        click(about, R.id.superTextVersion)
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        click(about, R.id.superTextAbout)
        assertEquals("桂薪保介绍", started(about).getStringExtra("title"))
        click(about, R.id.superTextBankCard)
        assertEquals("银行卡绑定协议", started(about).getStringExtra("title"))

        // The switch sits as a direct child of the row view; single() fails unless there is
        // exactly one.
        fun switch(a: Activity) = a.findViewById<ViewGroup>(R.id.stvClosePushMessage).let { g -> (0 until g.childCount).map(g::getChildAt).filterIsInstance<Switch>().single() }
        val push = switch(about)
        assertTrue(push.isChecked)
        push.performClick()
        // Cancelling the confirm leaves both the switch and push as they were.
        dialogClick(about, R.id.negativeButton)
        assertTrue(push.isChecked)
        assertFalse(JPushInterface.isPushStopped(app))
        push.performClick()
        dialogClick(about, R.id.positiveButton)
        assertTrue(JPushInterface.isPushStopped(app))
        // A freshly built about screen reads the stopped state, so its switch starts unchecked.
        assertFalse(switch(open(AboutActivity::class.java)).isChecked)
    }
}
