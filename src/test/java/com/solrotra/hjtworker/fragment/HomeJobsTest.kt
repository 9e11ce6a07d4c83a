/*
 * Robolectric tests for MainActivity's home tab and the pages it opens, each run against its own
 * backend. Many tests first change the backend's live JSON through db() and rows() to shape what
 * the app is served, then assert on both the screens and the rows the app writes back. Activities
 * are followed through the application's queue of started intents: launchHome empties that queue
 * once the grid has loaded, and started() then pops only what the test itself triggered. A shadow
 * of WXAPIFactory stands in for WeChat and records each sent request in a shared list that setUp
 * clears. Some tests change global state such as Constants hosts or LoginUtil.USER_INFO.
 */
package com.solrotra.hjtworker.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.solrotra.hjtworker.BuildConfig
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.RecordingShadowWebView
import com.solrotra.hjtworker.TestSupport
import com.solrotra.hjtworker.TestSupport.layout
import com.solrotra.hjtworker.TestSupport.children
import com.solrotra.hjtworker.TestSupport.row
import com.solrotra.hjtworker.TestSupport.toast
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.home.message.GjtMessageActivity
import com.solrotra.hjtworker.home.scan.ScanActivity
import com.solrotra.hjtworker.home.voice.DailyVideoPlayActivity
import com.solrotra.hjtworker.message.PublicWebViewFragment
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.widget.dialog.ConfirmLWCHDialog
import com.solrotra.hjtworker.widget.dialog.VideoStudyAdvertDialog
import com.solrotra.hjtworker.widget.dialog.tdialog.TDialog
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.net.URI
import java.time.Duration

/** Jobs 11–26, 29, 30: the home tab of MainActivity, its grid, banner, pop-up, scanner, ticker and messages. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HomeJobsTest.WxApiFactory::class])
class HomeJobsTest {
    private lateinit var server: BackendServer
    /**
     * A getter rather than a stored value, so it follows server when a test replaces the backend.
     */
    private val base get() = server.baseUrl()

    /** Records the requests the app sends through the WXAPI it creates (WeChat is not installed here). */
    @Implements(WXAPIFactory::class)
    class WxApiFactory {
        companion object {
            /**
             * Static, so it survives between tests; setUp clears it before each one.
             */
            val sent = ArrayList<Pair<String?, BaseReq>>()

            @JvmStatic
            @Implementation
            fun createWXAPI(context: Context?, appId: String?): IWXAPI =
                Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
                    when {
                        m.name == "sendReq" -> sent.add(appId to args[0] as BaseReq)
                        m.returnType == java.lang.Boolean.TYPE -> false
                        m.returnType == Integer.TYPE -> 0
                        else -> null
                    }
                } as IWXAPI
        }
    }

    @Before
    fun setUp() {
        server = TestSupport.startBackend()
        // Clears the requests recorded by the previous test. Unlike the exam tests, no login
        // happens here; home() or the test logs in itself.
        WxApiFactory.sent.clear()
    }

    @After
    fun tearDown() = TestSupport.stopBackend(server)

    /** The backend's live data (read and changed as its own pages would). */
    private fun db() = TestSupport.db(server)

    /** A table the backend has not made yet (it is made with its first row) reads as no rows. */
    private fun rows(name: String) = db().getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

    private fun home(): MainActivity {
        // Logs in the default user, which has a bound phone, before MainActivity is built.
        TestSupport.login()
        return launchHome()
    }

    private fun launchHome(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The grid has loaded once its adapter holds at least one item.
        TestSupport.waitUntil { main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0 }
        // Throws away the activities started during launch, such as permission screens, so the
        // next started() returns the one the test caused.
        drain()
        return main
    }

    /**
     * Finds the grid row whose name text equals name. The pull-to-refresh test wraps this in
     * runCatching, so a failed lookup counts as "not shown yet".
     */
    private fun item(main: Activity, name: String) = row(main.findViewById(R.id.recyclerView), R.id.textFuncName, name)

    private fun drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
    }

    private fun started(): Intent {
        var next: Intent? = null
        // Polls the application queue and returns, and consumes, the first intent that appears.
        TestSupport.waitUntil { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * TDialog instances live as fragments, so they are found in the fragment manager rather than
     * through ShadowDialog.
     */
    private fun tDialogs(a: FragmentActivity) = a.supportFragmentManager.fragments.filterIsInstance<TDialog>()

    /** Clicks [id] in the newest TDialog of [a]. */
    private fun clickInDialog(a: FragmentActivity, id: Int) {
        // Waits until the newest TDialog has created its dialog and inflated the target view.
        TestSupport.waitUntil { tDialogs(a).lastOrNull()?.dialog?.findViewById<View>(id) != null }
        tDialogs(a).last().dialog!!.findViewById<View>(id).performClick()
    }

    private fun assertThirdParty(client: String, i: Intent) {
        // The full URL is passed as the failure message. Only the prefix up to "token=" is checked
        // because the token value varies.
        assertTrue(i.getStringExtra("url")!!, i.getStringExtra("url")!!.startsWith(base + "worker-app-h5/thirdparty/$client?token="))
    }

    @Test
    fun gridOpensLinksAndTokenPagesShowsCornersAndComingSoon() {
        val main = home()
        // The "新" corner mark is set after the grid is bound, so the test waits for it to become
        // visible.
        TestSupport.waitUntil { item(main, "新闻").findViewById<TextView>(R.id.textOtherRemark).visibility == View.VISIBLE }
        assertEquals("新", item(main, "新闻").findViewById<TextView>(R.id.textOtherRemark).text.toString())
        assertEquals(View.VISIBLE, item(main, "培训").findViewById<View>(R.id.textRemark).visibility)

        item(main, "帮助中心").performClick()
        assertEquals(base + "worker-app-h5/help?from=app", started().getStringExtra("url"))
        item(main, "听书").performClick()
        assertThirdParty("tingshu", started())

        item(main, "积分商城").performClick()
        toast("敬请期待~")
        // Clears the recorded toasts so the second "coming soon" check cannot pass on the first
        // toast.
        ShadowToast.reset()
        item(main, "工友服务").performClick()
        toast("敬请期待~")
    }

    @Test
    fun bannerOpensAndCountsTheShownAdvert() {
        // With ad1's image blanked, the banner holds a single page, the one for ad2.
        rows("adverts").first { it["adId"].asString == "ad1" }.addProperty("adImgUrl", "")
        val main = home()
        val pager = (main.findViewById<ViewGroup>(R.id.banner)).getChildAt(0) as ViewPager
        TestSupport.waitUntil { pager.adapter?.count == 1 }
        // Lays out the pager so its page view exists and can take the click.
        layout(pager)
        pager.getChildAt(0).performClick()
        assertEquals(base + "worker-app-h5/newsCenterDetail?newsId=n03", started().getStringExtra("url"))
        // Counts are stored under "adId|event" keys. The shown advert ad2 gets one click, and ad1
        // has an exposure count but no click.
        TestSupport.waitUntil { db().getAsJsonObject("adCounts")?.get("ad2|COUNT_ADVERT_CLICK")?.asInt == 1 }
        assertTrue(!db().getAsJsonObject("adCounts").has("ad1|COUNT_ADVERT_CLICK"))
        assertTrue(db().getAsJsonObject("adCounts").has("ad1|COUNT_ADVERT_EXPOSURE"))
    }

    @Test
    fun homePopupOpensItsPage() {
        val main = home()
        TestSupport.waitUntil { ShadowDialog.getLatestDialog() is VideoStudyAdvertDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivAdvert).performClick()
        val page = started()
        assertEquals(base + "worker-app-h5/educationRule?from=app", page.getStringExtra("url"))
        assertTrue(page.getBooleanExtra("noTitle", false))
        assertTrue(!main.isFinishing)
    }

    private fun drag(v: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        // Starts near the top when dragging down and near the bottom when dragging up. With dy=800
        // the finger moves from y=20 to y=820 in 20 steps of 40px, and every event carries the
        // same time t.
        val y0 = if (dy > 0) 20f else 600f
        fun send(action: Int, y: Float) = MotionEvent.obtain(t, t, action, 100f, y, 0).also { v.dispatchTouchEvent(it) }.recycle()
        send(MotionEvent.ACTION_DOWN, y0)
        for (i in 1..20) send(MotionEvent.ACTION_MOVE, y0 + dy * i / 20)
        send(MotionEvent.ACTION_UP, y0 + dy)
    }

    @Test
    fun pullToRefreshReloadsTheHomeButThePopupShowsOnceADay() {
        val main = home()
        TestSupport.waitUntil { ShadowDialog.getLatestDialog() is VideoStudyAdvertDialog }
        TestSupport.settle(500)
        val popups = ShadowDialog.getShownDialogs().count { it is VideoStudyAdvertDialog }
        // Renames the help icon in the backend's module data. Seeing the new name after the pull
        // proves the home page was fetched again.
        rows("modules").flatMap { it.getAsJsonArray("iconInfos").map { e -> e.asJsonObject } }
            .first { it["resCode"].asString == "WORKER_APP_HELP_H5" }.addProperty("name", "帮助与反馈")
        drag(main.findViewById(R.id.refreshLayout), 800f)
        TestSupport.waitUntil { runCatching { item(main, "帮助与反馈") }.isSuccess }
        TestSupport.settle(500)
        // The reload must not show the home pop-up a second time.
        assertEquals(popups, ShadowDialog.getShownDialogs().count { it is VideoStudyAdvertDialog })
    }

    @Test
    fun scanningATeamCodeChecksTheTeamAndOpensTheInvite() {
        val main = home()
        main.findViewById<View>(R.id.imgRight2).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        // Answers the camera request with -1, a denial, for every permission asked.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        toast("扫描二维码需要打开相机和散光灯的权限")

        // Once the permissions are granted, the scan icon starts ScanActivity at once, with type
        // 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        main.findViewById<View>(R.id.imgRight2).performClick()
        val intent = started()
        assertEquals(1, intent.getIntExtra("type", 0))
        val scan = TestSupport.launch(intent)
        val zbar = scan.findViewById<QRCodeView>(R.id.zbarView)
        // Four scan results, each on its own path: an empty one, JSON without a team, a team the
        // user is already in (t1), and a new team (t2) whose invite page opens and closes the
        // scanner.
        zbar.onScanResult("")
        toast("该二维码没有任何信息，请重新扫描")
        zbar.onScanResult("{\"action\":\"x\"}")
        toast("扫描结果为：{\"action\":\"x\"}")
        val invite = base + "worker-app-h5/applyJoinTeam?teamId=%s&from=app"
        zbar.onScanResult("{\"teamId\":\"t1\",\"url\":\"${invite.format("t1")}\"}")
        toast("您已在该班组中")
        zbar.onScanResult("{\"teamId\":\"t2\",\"url\":\"${invite.format("t2")}\"}")
        assertEquals(invite.format("t2"), started().getStringExtra("url"))
        assertTrue(scan.isFinishing)
    }

    @Test
    fun scanningACodeThatIsNotJsonShowsWhatItHolds() {
        val scan = TestSupport.launch(Intent(RuntimeEnvironment.getApplication(), ScanActivity::class.java).putExtra("type", ScanActivity.TYPE_ADD_TEAM))
        // Text that is not JSON is shown back to the user as it was read.
        scan.findViewById<QRCodeView>(R.id.zbarView).onScanResult("https://example.com/site/a3")
        toast("扫描结果为：https://example.com/site/a3")
    }

    @Test
    fun rechargeAndFixedPagesOpen() {
        val main = home()
        item(main, "充值中心").performClick()
        started().run {
            assertEquals(base + "worker-app-h5/recharge?from=app", getStringExtra("url"))
            assertEquals("充值中心", getStringExtra("title"))
        }
        item(main, "党史优秀电影").performClick()
        started().run {
            // This page is built from the fixed web host and also passes its path as the "firsUrl"
            // extra.
            assertEquals(Constants.Cont.webHost + "communistPartyHistoryMovie?from=app", getStringExtra("url"))
            assertEquals("communistPartyHistoryMovie", getStringExtra("firsUrl"))
        }
        item(main, "建筑英才").performClick()
        assertEquals(Constants.Cont.baseHost + "const-recruitment-h5", started().getStringExtra("url"))

        // With no user info the recharge page refuses to open and only shows a toast.
        LoginUtil.USER_INFO = null
        item(main, "充值中心").performClick()
        toast("请稍后，等待个人信息加载成功后在进行充值操作")
    }

    @Test
    fun recruitmentAsksForAgreementOnceThenOpensItsTokenPage() {
        val main = home()
        item(main, "招工宝").performClick()
        val dialog = ShadowDialog.getLatestDialog() as ConfirmLWCHDialog
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        started().run {
            assertThirdParty("nayun", this)
            assertTrue(getBooleanExtra("noTitle", false))
        }
        item(main, "招工宝").performClick()
        assertThirdParty("nayun", started())
        // The agreement dialog is shown only on the first tap; the second tap goes straight to the
        // page.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is ConfirmLWCHDialog })
    }

    @Test
    fun withoutAPhoneRecruitmentAndAudiobooksAskToBindOne() {
        // This user has no bound phone, so both features show a bind prompt whose positive button
        // opens BindMobileActivity.
        TestSupport.login("450103198805052345", "def12345")
        val main = launchHome()
        item(main, "招工宝").performClick()
        clickInDialog(main, R.id.positiveButton)
        assertEquals("com.solrotra.hjtworker.setting.bindmobile.BindMobileActivity", started().component!!.className)
        item(main, "追书").performClick()
        TestSupport.waitUntil { tDialogs(main).isNotEmpty() }
        assertEquals("没有绑定手机号，请先绑定手机号", tDialogs(main).last().dialog!!.findViewById<TextView>(R.id.tvMessage).text.toString())
        clickInDialog(main, R.id.positiveButton)
        assertEquals("com.solrotra.hjtworker.setting.bindmobile.BindMobileActivity", started().component!!.className)
    }

    @Test
    fun directRecruitmentOpensItsTokenPage() {
        val main = home()
        item(main, "工地直招").performClick()
        started().run {
            assertThirdParty("jobrecruit", this)
            assertTrue(getBooleanExtra("noTitle", false))
        }
    }

    @Test
    fun labourMiniProgramIsLaunchedThroughWeChat() {
        val main = home()
        item(main, "劳务之家").performClick()
        main.findViewById<View>(R.id.tabRecr).performClick()
        // One launch comes from the grid item and one from the recruitment tab; they differ only
        // in the scene parameter of the path.
        assertEquals(listOf("pages/home/recruitment?scene=app", "pages/home/recruitment?scene=tab"),
            WxApiFactory.sent.map { (it.second as WXLaunchMiniProgram.Req).path })
        WxApiFactory.sent.forEach { (appId, req) ->
            assertEquals(Constants.WX_APP_ID, appId)
            assertEquals(Constants.Cont.WX_MINIPTOGRAM_ID, (req as WXLaunchMiniProgram.Req).userName)
            // Every request uses the app's WeChat app id, the mini-program id, and type 0.
            assertEquals(0, req.miniprogramType)
        }
    }

    @Test
    fun audiobooksAndNightMarketAskPrivacyOnceThenOpenTheirPages() {
        // these two ask the built-in host (Constants.Cont.baseHost), not the set one
        server.stop()
        // Restarts the backend on the port named in BuildConfig.hostUrl, then points the
        // configurable hosts at it as well.
        server = BackendServer.start(URI(BuildConfig.hostUrl).port)
        Constants.BASE_HOST_NEW = base
        Constants.BASE_WEB_HOST_NEW = base + "worker-app-h5/"
        val main = home()
        item(main, "追书").performClick()
        clickInDialog(main, R.id.btnOK)
        assertThirdParty("tingshu", started())
        // The privacy dialog is asked only once, so tapping again must not add a TDialog.
        val shown = tDialogs(main).size
        item(main, "追书").performClick()
        assertThirdParty("tingshu", started())
        assertEquals(shown, tDialogs(main).size)

        item(main, "夜市").performClick()
        clickInDialog(main, R.id.btnOK)
        assertThirdParty("nightmarket", started())
    }

    @Test
    fun dailyCinemaVoteIsStored() {
        val main = home()
        item(main, "每日看点").performClick()
        // The player is started for a result, so its result must be handed back to main by hand
        // below.
        val asked = shadowOf(main).nextStartedActivityForResult
        val play = TestSupport.launch(asked.intent) as DailyVideoPlayActivity
        val films = play.findViewById<RecyclerView>(R.id.recycleView)
        TestSupport.waitUntil { films.adapter!!.itemCount == 3 }
        row(films, R.id.tvMovie, "大国工匠").findViewById<View>(R.id.tvMovie).performClick()
        play.onBackPressed()
        // Hands the player's result back to main, which must then send the vote for film f2 and
        // log a VIDEO_VIEW task.
        shadowOf(main).receiveResult(asked.intent, shadowOf(play).resultCode, shadowOf(play).resultIntent)
        TestSupport.waitUntil { rows("votes").any { it["filmId"].asString == "f2" } && rows("taskLog").any { it["taskCode"].asString == "VIDEO_VIEW" } }
    }

    @Test
    fun hotNewsTickerOpensNewsOnItsColumn() {
        val main = home()
        val ticker = main.findViewById<ViewGroup>(R.id.homeNews)
        TestSupport.waitUntil { ticker.childCount > 0 }
        assertTrue(ticker.isShown)
        // the ticker rolls on to the item, then it is tapped
        val item = children(ticker).indexOfFirst { it.findViewById<TextView>(R.id.textName).text.toString() == "保障农民工工资支付条例" }
        (ticker as ViewFlipper).displayedChild = item
        ticker.currentView.performClick()
        val news = TestSupport.launch(started())
        val pager = news.findViewById<ViewPager>(R.id.viewPagerNews)
        TestSupport.waitUntil { pager.adapter != null }
        // The news page must open on the headline's column, which is page 1 of the pager.
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun myMessagesListOpenAndGetMarkedRead() {
        val main = home()
        // the home header's message icon is hidden; the Me tab's menu opens the list
        main.findViewById<View>(R.id.tabMy).performClick()
        TestSupport.tap(main, "消息")
        val page = TestSupport.launch(started())
        val list = page.findViewById<RecyclerView>(R.id.recycleView)
        TestSupport.waitUntil { list.adapter!!.itemCount == 3 }
        // Lays out the list so its rows are bound. The messages shown are then marked read on the
        // backend; the longer 8000 ms wait allows for that.
        layout(list)
        val read = { id: String -> rows("messages").first { it["message_id"].asString == id } }
        TestSupport.waitUntil(8000) { read("g1")["is_read"].asInt == 1 && read("g2")["is_read"].asInt == 1 }

        row(list, R.id.textTitle, "工资到账通知").findViewById<View>(R.id.btn).performClick()
        started().run {
            assertEquals(base + "worker-app-h5/payrollList?from=app&closePayrollList=true", getStringExtra("url"))
            assertEquals("消息详情", getStringExtra("title"))
        }
        // Opening a message must also make the backend record that message as checked.
        TestSupport.waitUntil { read("g1").has("checked") }
        row(list, R.id.textTitle, "安全培训提醒").findViewById<View>(R.id.btn).performClick()
        assertEquals(listOf(base + "files/img/train-notice.png"), started().getStringArrayListExtra("imgList"))
    }

    @Test
    fun messagesLoadMoreAfterAFailedPageAsksForThatPageAgain() {
        val g1 = rows("messages").first { it["message_id"].asString == "g1" }
        // Adds 40 copies of g1, with ids m0 to m39 and push times one second apart, so the list
        // has more than one page of 20.
        repeat(40) { i -> db().getAsJsonArray("messages").add(g1.deepCopy().apply { addProperty("message_id", "m$i"); addProperty("push_time", "2023-01-01 00:00:%02d".format(i)) }) }
        TestSupport.login()
        val page = TestSupport.launch(Intent(RuntimeEnvironment.getApplication(), GjtMessageActivity::class.java))
        val list = page.findViewById<RecyclerView>(R.id.recycleView)
        TestSupport.waitUntil { list.adapter!!.itemCount == 20 }
        // the network is down while the second page is asked for, then back
        Constants.BASE_HOST_NEW = "http://127.0.0.1:1/"
        layout(list)
        drag(page.findViewById(R.id.refreshLayout), -800f)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        Constants.BASE_HOST_NEW = base
        // Restores the host and runs the main looper on for a second so the failed load can finish
        // before the next pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        layout(list)
        drag(page.findViewById(R.id.refreshLayout), -800f)
        TestSupport.waitUntil { list.adapter!!.itemCount > 20 }
        // Forty rows means the second pull fetched page two again; skipping ahead would have given
        // other rows or stopped at 20.
        assertEquals(40, list.adapter!!.itemCount)
    }

    private fun webView(root: View): android.webkit.WebView? =
        if (root is android.webkit.WebView) root else (root as? ViewGroup)?.let { children(it).firstNotNullOfOrNull(::webView) }

    @Test
    fun messageCentreTabOpensLinksAndReloadsOnPush() {
        val main = home()
        main.findViewById<View>(R.id.tabInfo).performClick()
        TestSupport.waitUntil { main.supportFragmentManager.fragments.any { it is PublicWebViewFragment && it.view?.let(::webView) != null } }
        val tab = main.supportFragmentManager.fragments.filterIsInstance<PublicWebViewFragment>().single()
        val web = webView(tab.requireView())!!
        assertEquals(Constants.Cont.webHost + "myMessage_messageGroup?from=app", RecordingShadowWebView.lastUrl(web))

        val article = base + "worker-app-h5/newsCenterDetail?newsId=n01"
        // Bridge links are caught by the WebViewClient and open an inner page for a result.
        // "from=app" is appended with & when the URL already has a query.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "bridge://app/webview/open/pageInit?url=$article")
        val inner = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals("$article&from=app", inner.getStringExtra("url"))
        val message = TestSupport.launch(inner)
        TestSupport.waitUntil { webView(message.window.decorView) != null }
        val innerWeb = webView(message.window.decorView)!!
        // The same bridge link works inside the opened page; a URL with no query gets "?from=app".
        shadowOf(innerWeb).webViewClient.shouldOverrideUrlLoading(innerWeb, "bridge://app/webview/open/pageInit?url=${base}worker-app-h5/help")
        assertEquals(base + "worker-app-h5/help?from=app", shadowOf(message).nextStartedActivityForResult.intent.getStringExtra("url"))

        // A sticky MessageEvent with code 10127 makes the tab's web view run its reload script.
        EventBus.getDefault().postSticky(MessageEvent(10127, "推送消息"))
        TestSupport.settle(200)
        assertEquals("javascript:reloadViewEvent()", RecordingShadowWebView.lastUrl(web))
    }
}
