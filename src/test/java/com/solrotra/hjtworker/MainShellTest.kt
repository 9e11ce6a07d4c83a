/*
 * Runs the app's main-screen flows under Robolectric against a test backend that is started before
 * each test and stopped after it. Each test logs in through TestSupport when it needs to, builds
 * an activity, and drives it with clicks, back-key events or lifecycle calls. It then checks the
 * started intents, toasts, visible fragments and dialogs. Helpers find the next started activity,
 * the topmost showing TDialog and the one visible tab fragment. waitUntil and settle let posted
 * work and backend replies finish before anything is asserted.
 */
package com.solrotra.hjtworker

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import com.google.gson.JsonObject
import com.solrotra.hjtworker.base.MyBaseFragment
import com.solrotra.hjtworker.fragment.GRQFragment
import com.solrotra.hjtworker.fragment.HomeFragment
import com.solrotra.hjtworker.fragment.MineFragment
import com.solrotra.hjtworker.fragment.PXFragment
import com.solrotra.hjtworker.guide.AdvertActivity
import com.solrotra.hjtworker.guide.GuideActivity
import com.solrotra.hjtworker.TestSupport.tap
import com.solrotra.hjtworker.home.agreement.AgreementListActivity
import com.solrotra.hjtworker.home.card.GjtBindCardDetailActivity
import com.solrotra.hjtworker.login.LoginActivity
import com.solrotra.hjtworker.setting.SettingActivity
import com.solrotra.hjtworker.setting.bindmobile.BindMobileActivity
import com.solrotra.hjtworker.util.AdvertUtil
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.widget.dialog.tdialog.TDialog
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.io.FileOutputStream
import java.time.Duration

/** Jobs 1, 2, 7, 8, 9, 10, 25, 63: splash, the main shell with its tabs and events, the Me tab and log out. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Tests that edit backend data or build backend URLs use this server instance, through
        // db(server) and server.baseUrl().
        server = TestSupport.startBackend()
    }

    @After
    fun tearDown() {
        TestSupport.stopBackend(server)
    }

    /**
     * setup() takes the activity through create, start and resume, so its tabs exist before the
     * test begins clicking.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun startExam(main: MainActivity) {
        // The exam button belongs to the training tab's content, which may appear after the tab
        // switch, so the test waits for it before clicking.
        TestSupport.waitUntil { main.findViewById<View>(R.id.btnStartExam) != null }
        main.findViewById<View>(R.id.btnStartExam).performClick()
    }

    /** The next screen [from] starts (permission requests, also started activities, are passed over). */
    private fun next(from: Activity): Intent {
        var next: Intent? = null
        // Each nextStartedActivity call removes the intent it returns, so the loop discards
        // intents with no component until one names an activity.
        TestSupport.waitUntil { next = shadowOf(from).nextStartedActivity; next?.component != null }
        return next!!
    }

    private fun started(from: Activity): String = next(from).component!!.className

    /**
     * Takes the last TDialog in the fragment list whose dialog is showing. A dismissed one drops
     * out, which lets tests wait for null after tapping a button.
     */
    private fun tDialog(activity: Activity): TDialog? =
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<TDialog>().lastOrNull { it.dialog?.isShowing == true }

    /**
     * single fails the test when zero or more than one base fragment is visible, so it also checks
     * that a tab switch hides the previous tab.
     */
    private fun shown(main: MainActivity): Class<*> =
        main.supportFragmentManager.fragments.single { it is MyBaseFragment && !it.isHidden }.javaClass

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun splashRoutesByLoginAndShowsACachedAdvert() {
        // When no one is logged in, the first activity the guide screen starts is the login
        // screen.
        assertEquals(LoginActivity::class.java.name, started(Robolectric.buildActivity(GuideActivity::class.java).setup().get()))

        TestSupport.login()
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // Once logged in, the skip button leads to the main shell.
        guide.findViewById<View>(R.id.btnBreak).performClick()
        assertEquals(MainActivity::class.java.name, started(guide))

        // job 2: an advert image left from an older build, storage granted
        FileOutputStream(AdvertUtil.SPLASH_FILE_PATH).use {
            // The image is written to the splash path before the guide starts. With storage
            // permission granted, the guide then routes to the advert screen instead of the main
            // shell.
            Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val advert = TestSupport.launch(next(Robolectric.buildActivity(GuideActivity::class.java).setup().get()))
        assertTrue(advert is AdvertActivity)
        TestSupport.waitUntil { advert.findViewById<ImageView>(R.id.ivAdvert).drawable != null }
        val skip = advert.findViewById<TextView>(R.id.btnBreak)
        assertEquals("跳过广告 3s", skip.text.toString())
        // The countdown starts at 3, and the test waits for it to reach 2, which shows that the
        // timer runs, before skipping early.
        TestSupport.waitUntil { skip.text.toString() == "跳过广告 2s" }
        skip.performClick()
        assertEquals(MainActivity::class.java.name, started(advert))
    }

    @Test
    fun logOutFromSettingsReturnsToLogin() {
        TestSupport.login()
        val main = main()
        main.findViewById<View>(R.id.tabMy).performClick()
        tap(main, "设置")
        val setting = TestSupport.launch(next(main))
        assertTrue(setting is SettingActivity)
        setting.findViewById<View>(R.id.superTextLogout).performClick()
        // The logout confirmation is a plain Dialog, so ShadowDialog reports it as the latest one;
        // its positive button confirms the logout.
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(TestSupport.shownView(confirm.window!!.decorView, "确定退出登录？") != null)
        confirm.findViewById<View>(R.id.positiveButton).performClick()
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
        // Logout finishes both the settings screen and the main shell and clears the session
        // before the login screen is started.
        assertTrue(setting.isFinishing && main.isFinishing)
        assertFalse(LoginUtil.isLogin())
        assertEquals(LoginActivity::class.java.name, started(main))
    }

    @Test
    fun tabsSwitchAndBackTwiceLeaves() {
        TestSupport.login()
        val main = main()
        assertEquals(HomeFragment::class.java, shown(main))
        main.findViewById<View>(R.id.tabTrain).performClick()
        // settle lets the fragment transaction run before the visible fragment is read.
        TestSupport.settle(300)
        // Index 1 is the training tab; the circle test below expects index 3.
        assertEquals(1, main.mLastShowFragment)
        assertEquals(PXFragment::class.java, shown(main))
        main.findViewById<View>(R.id.tabMy).performClick()
        TestSupport.settle(300)
        assertEquals(MineFragment::class.java, shown(main))
        main.findViewById<View>(R.id.tabWork).performClick()
        TestSupport.settle(300)
        assertEquals(HomeFragment::class.java, shown(main))

        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The first back press only shows the toast; a second press sent right after it finishes
        // the activity.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    @Test
    fun withoutAPhoneEachExamTapAsksToBindOne() {
        // The Me tab test shows that this account has no bound phone, which is what triggers the
        // prompt on every exam tap.
        TestSupport.login("450103198805052345", "def12345")
        val main = main()
        main.findViewById<View>(R.id.tabTrain).performClick()
        // Each button must close the prompt before the next exam tap. After both taps, the first
        // started activity with a component must be the bind-phone screen.
        for (button in listOf(R.id.negativeButton, R.id.positiveButton)) {
            startExam(main)
            TestSupport.waitUntil { tDialog(main) != null }
            val dialog = tDialog(main)!!.dialog!!
            assertEquals("没有绑定手机号，请先绑定手机号", dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
            dialog.findViewById<View>(button).performClick()
            TestSupport.waitUntil { tDialog(main) == null }
        }
        assertEquals(BindMobileActivity::class.java.name, started(main))
    }

    @Test
    fun aRecruitmentCopiedToTheClipboardOpensOnce() {
        TestSupport.login()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is filled before the activity is built, so the activity finds the text
        // once it has been resumed.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "【工地直招“钢筋工”】复制打开桂薪保"))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Advances the main looper by 600 ms so that work posted with a delay up to that long gets
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        TestSupport.waitUntil { tDialog(main) != null }
        val dialog = tDialog(main)!!.dialog!!
        // The dialog title is the clipboard text found between the two brackets.
        assertEquals("工地直招“钢筋工”", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog.findViewById<View>(R.id.btnOpen).performClick()
        val page = next(main)
        assertEquals(PublicWebActivity::class.java.name, page.component!!.className)
        // The opened page is the job-recruitment web page on this test backend, with a token query
        // parameter, and it opens without a title bar.
        assertTrue(page.getStringExtra("url")!!.startsWith(server.baseUrl() + "worker-app-h5/thirdparty/jobrecruit?token="))
        assertTrue(page.getBooleanExtra("noTitle", false))
        TestSupport.waitUntil { tDialog(main) == null }

        // the same clipboard text is not offered again on the next resume
        controller.pause().resume()
        // The clipboard still holds the same text after pause and resume, yet no dialog is
        // expected, so text already offered once must not be offered again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        TestSupport.settle(300)
        assertNull(tDialog(main))
    }

    @Test
    fun theCircleEntryOfTheHomeGridShowsTheCircleTab() {
        TestSupport.login()
        // a home grid that offers the circle (the seed's has none)
        val db = TestSupport.db(server)
        // Index 1 picks the second module of the seeded data. The entry is added before main() so
        // the home grid loads it.
        db.getAsJsonArray("modules")[1].asJsonObject.getAsJsonArray("iconInfos").add(JsonObject().apply {
            addProperty("name", "圈子"); addProperty("id", "fi30"); addProperty("icon", "files/img/icon30.png")
            addProperty("resCode", "WORKER_APP_CIRCLE"); addProperty("link", ""); addProperty("status", 1); addProperty("type", 1)
        })
        val main = main()
        tap(main, "圈子")
        TestSupport.settle(300)
        // Tapping the grid's circle entry switches the shell to tab index 3 instead of starting an
        // activity.
        assertEquals(3, main.mLastShowFragment)
        assertEquals(GRQFragment::class.java, shown(main))
    }

    @Test
    fun theMeTabShowsTheUserAndTheMenuAndOpensTheBoundCard() {
        TestSupport.login("450103198805052345", "def12345")
        val main = main()
        main.findViewById<View>(R.id.tabMy).performClick()
        // The Me tab fills in from backend replies, so each check waits for its text to appear.
        TestSupport.waitUntil { TestSupport.shownView(main.window.decorView, "李四") != null }
        assertTrue(TestSupport.shownView(main.window.decorView, "未绑定手机号") != null)
        for (name in listOf("我的工资", "工资明细", "常用服务", "帮助与反馈")) TestSupport.waitUntil { TestSupport.shownView(main.window.decorView, name) != null }
        // the salary-card row shows the card bound at the backend
        TestSupport.waitUntil { TestSupport.shownView(main.window.decorView, "中国建设银行 6217000010001234569") != null }
        tap(main, "工资卡")
        val card = TestSupport.launch(next(main))
        assertTrue(card is GjtBindCardDetailActivity)
        // The detail screen shows the holder's name masked except for its last character,
        // alongside the bank and card number from the backend.
        assertTrue(TestSupport.texts(card).containsAll(listOf("*四", "中国建设银行", "6217000010001234569")))
        // the contracts entry opens the contract list page, as the home grid's does
        tap(main, "我的合同")
        val contracts = next(main)
        assertEquals(AgreementListActivity::class.java.name, contracts.component!!.className)
        // The contracts entry starts the list page with a url extra that ends in the contract-list
        // path with from=app.
        assertTrue(contracts.getStringExtra("url")!!.endsWith("eContractList?from=app"))
    }
}
