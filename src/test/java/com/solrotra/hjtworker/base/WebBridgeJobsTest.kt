package com.solrotra.hjtworker.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.hardware.display.DisplayManager
import android.media.projection.IMediaProjection
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.google.gson.JsonObject
import com.liulishuo.filedownloader.FileDownloader
import com.sensetime.liveness.silent.ui.camera.SenseCamera
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.ChangeHostUrlActivity
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.TestSupport
import com.solrotra.hjtworker.TestSupport.bindDownloader
import com.solrotra.hjtworker.TestSupport.html
import com.solrotra.hjtworker.TestSupport.links
import com.solrotra.hjtworker.TestSupport.started
import com.solrotra.hjtworker.TestSupport.tap
import com.solrotra.hjtworker.TestSupport.textViews
import com.solrotra.hjtworker.TestSupport.toast
import com.solrotra.hjtworker.TestSupport.url
import com.solrotra.hjtworker.TestSupport.web
import com.solrotra.hjtworker.WebWiewActivity
import com.solrotra.hjtworker.home.right.RightDashboardActivity
import com.solrotra.hjtworker.home.team.InviteJoinTeamActivity
import com.solrotra.hjtworker.home.voice.PublicVideoPlayActivity
import com.solrotra.hjtworker.setting.entrance.EntranceActivity
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.widget.WebkitActivity
import com.solrotra.hjtworker.widget.dialog.ShareDialogView
import com.solrotra.hjtworker.widget.webview.FileWebActivity
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import com.tencent.smtt.sdk.ValueCallback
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.lang.reflect.Proxy
import java.net.URL
import java.net.URLDecoder

/** Jobs 54–56, 64–67: the H5 container and its bridge, the face check for a page, entrance, team invite, video, host switch, rights. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebBridgeJobsTest {
    /**
     * Set in setUp before every test; base reads its URL, so base is only usable after setUp has
     * run.
     */
    private lateinit var server: BackendServer
    /**
     * Read on each use, because Robolectric gives each test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = server.baseUrl()

    @Before
    fun setUp() {
        // Must run before any screen or API client is built: it resets the event bus and points
        // the app's API and H5 hosts at this server's free port.
        server = TestSupport.startBackend()
        // FileProvider keeps the roots of the first test's storage dirs in a static cache
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun tearDown() {
        // Waits briefly after stopping, so callbacks from requests still under way land in this
        // test and not during the next test's setup.
        TestSupport.stopBackend(server)
        // FileDownloader is process-wide: the next test binds its own service
        if (FileDownloader.getImpl().isServiceConnected) FileDownloader.getImpl().unBindService()
        // entranceInvitesLocateTheCityForThePage sets this property; clearing it keeps the value
        // from reaching later tests in the same JVM.
        System.clearProperty("bdlocation.latlng")
    }

    /**
     * path is relative to the H5 host, for example "help?from=app".
     */
    private fun page(path: String): PublicWebActivity {
        // Only asks the application to start the screen; Robolectric does not create the activity
        // itself.
        PublicWebActivity.toActivity(app, path)
        // started() picks up the intent that toActivity issued, and launch builds the activity it
        // names.
        return TestSupport.launch(started()) as PublicWebActivity
    }

    /**
     * Registers an empty package under that name, so the app's installed-package check passes and
     * share intents can target it.
     */
    private fun installWeChat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })

    /** Logs in and opens the home tab, with an extra grid entry when [extra] names one. */
    private fun home(extra: JsonObject? = null): MainActivity {
        // The entry is added to the first module's iconInfos in the live backend data before login
        // and before MainActivity asks for the grid, so the grid shows it.
        if (extra != null) {
            TestSupport.db(server).getAsJsonArray("modules")[0].asJsonObject.getAsJsonArray("iconInfos").add(extra)
        }
        TestSupport.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The grid fills from a backend answer on a background thread; this waits until at least
        // one row is bound.
        TestSupport.waitUntil { grid.adapter!!.itemCount > 0 }
        // Each call pops one pending intent, so this loop drains every screen started during
        // setup; later started() calls then only see intents caused by the test's own taps.
        while (shadowOf(app).nextStartedActivity != null) Unit
        return main
    }

    /** Taps the home grid entry [name]; returns the screen it opens. */
    private fun open(main: MainActivity, name: String): Activity {
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Without a layout pass the list has no child views and first() below would throw; the
        // unspecified height lets rows beyond one screen be bound.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        grid.layout(0, 0, 480, grid.measuredHeight)
        (0 until grid.childCount).map(grid::getChildAt).first { it.findViewById<TextView>(R.id.textFuncName)?.text == name }.performClick()
        // started() also moves the main looper clock forward, so click handlers that post with a
        // delay still start their screen.
        return TestSupport.launch(started())
    }

    @Test
    fun pageCarriesTheTokenAndTheBridgeOpensScreensAndAnswersThePage() {
        TestSupport.login()
        val page = page("myTeam?from=app")
        val w = web(page)
        // The page is fetched with the web view's cookies; the team name is expected only when the
        // login token reached the backend with that request.
        assertTrue(html(w).contains("钢筋一班"))

        // A relative url is joined to the H5 host and given "?from=app", so "help" becomes webHost
        // + "help?from=app".
        tap(w, "bridge://app/webview/open/pageInit?url=help")
        assertEquals(Constants.Cont.webHost + "help?from=app", started().getStringExtra("url"))
        // With a number the bridge starts a tel: intent; without one (next call) it only shows a
        // toast and starts nothing.
        tap(w, "bridge://app/system/call/go?tel=4000000000")
        assertEquals(Uri.parse("tel:4000000000"), started().data)
        tap(w, "bridge://app/system/call/go")
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast())

        // imgList is a URL-encoded JSON array; two entries must give a pager with two pages.
        tap(w, "bridge://app/native/photoViewer/go?imgList=" + Uri.encode("[\"${base}files/img/a.png\",\"${base}files/img/b.png\"]"))
        val photos = TestSupport.launch(started())
        val pager = photos.findViewById<ViewPager>(R.id.pager)
        assertEquals(2, pager.adapter!!.count)
        // Checks that the pager built page views, not just an adapter count.
        assertTrue(pager.childCount > 0)
        tap(w, "bridge://app/native/photoViewer/go?imgList=[]")
        assertEquals("图片数量为0", ShadowToast.getTextOfLatestToast())

        // The bridge answers by loading javascript:callBackUserInfo('…') with URL-encoded JSON;
        // after removing the prefix and decoding, contains() still matches despite the trailing
        // "')".
        tap(w, "bridge://app/base/getAppUserInfo/go")
        assertTrue(URLDecoder.decode(url(w).removePrefix("javascript:callBackUserInfo('"), "utf-8").contains("\"userId\":\"u1\""))
        tap(w, "bridge://app/base/getHeadManInfo/go")
        // Here the values are passed in single quotes without encoding.
        assertEquals("javascript:callBackHeadManInfo('张三','13800138000')", url(w))

        // job 67: the help's consult page links the rights dashboard
        val consult = web(page("consult?from=app"))
        // single() fails unless exactly one link on the consult page names the dashboard activity
        // class.
        tap(consult, links(consult).single { it.contains(RightDashboardActivity::class.java.name) })
        val rights = TestSupport.launch(started())
        // The dashboard loads its own route under worker-app-h5/ on the backend, with "?from=app"
        // added.
        assertEquals(base + "worker-app-h5/rightDashboard?from=app", url(web(rights)))
        assertTrue(html(web(rights)).contains("<h3>我的权益</h3>"))
        rights.findViewById<View>(com.solrotra.gxbworker.R.id.btnClose).performClick()
        assertTrue(rights.isFinishing)

        // Kept last, because relogin clears the stored login that the earlier bridge calls depend
        // on.
        tap(w, "bridge://app/base/relogin/go")
        assertFalse(LoginUtil.isLogin())
    }

    @Test
    fun pagePicksPhotosAndSharesFilesAndLinks() {
        TestSupport.login()
        installWeChat()
        bindDownloader()
        val page = page("help?from=app")
        val w = web(page)

        // Granted first, so the file chooser opens its photo popup instead of a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var picked: Array<Uri>? = null
        // Records what the page's file input receives; it stays null until the activity result
        // arrives.
        w.webChromeClient.onShowFileChooser(w, object : ValueCallback<Array<Uri>> {
            override fun onReceiveValue(value: Array<Uri>?) { picked = value }
        }, null)
        // The chooser's popup is a private field of BaseSelectImgActivity, read by reflection to
        // tap its photo item.
        val pop = BaseSelectImgActivity::class.java.getDeclaredField("mPop").apply { isAccessible = true }.get(page) as PopupWindow
        pop.contentView.findViewById<View>(R.id.item_popupwindows_Photo).performClick()
        val gallery = started()
        // Real image bytes from the backend are written to the cache dir, so the picked path names
        // an existing file.
        val photo = File(app.cacheDir, "p.jpg").apply { writeBytes(URL(base + "files/img/p.png").readBytes()) }
        // Mimics the picker's answer: a list of paths under "select_result", which the page should
        // receive as file Uris.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf(photo.path)))
        assertEquals(listOf(Uri.fromFile(photo)), picked!!.toList())

        // shareFile ends in ACTION_SEND aimed at a component of the installed package.
        tap(w, "bridge://app/native/shareFile/go?url=" + Uri.encode(base + "files/img/s.png") + "&filename=s.png")
        val file = started()
        assertEquals(Intent.ACTION_SEND, file.action)
        assertEquals("com.tencent.mm", file.component!!.packageName)

        // shareUrl opens ShareDialogView; its first target sends "title\nurl" as text and closes
        // the dialog.
        tap(w, "bridge://app/native/shareUrl/go?url=" + Uri.encode(base + "worker-app-h5/help") + "&title=" + Uri.encode("帮助中心"))
        val dialog = ShadowDialog.getLatestDialog() as ShareDialogView
        dialog.findViewById<View>(R.id.imgWX).performClick()
        val link = started()
        assertEquals("com.tencent.mm", link.`package`)
        assertEquals("帮助中心\n${base}worker-app-h5/help", link.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(dialog.isShowing)
        // dialog/share opens the same dialog; its other target addresses a different package.
        tap(w, "bridge://app/dialog/share/go?url=x&title=y")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imgQQ).performClick()
        assertEquals("com.tencent.mobileqq", started().`package`)

        tap(w, "bridge://app/system/screenshot/go")
        // The screenshot bridge asks the system for capture consent through startActivityForResult
        // with REUQEST_SCREEN_SHOT.
        assertTrue(shadowOf(page).nextStartedActivityForResult.requestCode == ConstantsActivity.Cont.REUQEST_SCREEN_SHOT)
    }

    @Test
    fun messageTabPageUsesTheSameBridge() {
        installWeChat()
        // The message tab hosts its page in MainActivity itself, so web() searches the main
        // screen's views.
        val main = home()
        main.findViewById<View>(R.id.tabInfo).performClick()
        val w = web(main)
        assertTrue(url(w).contains("myMessage_messageGroup"))
        tap(w, "bridge://app/base/getHeadManInfo/go")
        assertEquals("javascript:callBackHeadManInfo('张三','13800138000')", url(w))
        tap(w, "bridge://app/native/shareUrl/go?url=" + Uri.encode(base + "worker-app-h5/help"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imgWX).performClick()
        // With no title the shared text is the URL alone, unlike the "title\nurl" form above.
        assertEquals(base + "worker-app-h5/help", started().getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun faceCheckAskedByThePageHandsTheTokenBack() {
        TestSupport.login()
        val page = page("talentBind?from=app")
        val w = web(page)
        // With the face service off, the bridge answers at once without opening a camera.
        Constants.Cont.CHECK_FACE_SERVICE = false
        tap(w, "bridge://app/base/openScanCamera/go")
        assertEquals("javascript:getScanToken('1234')", url(w))

        // With the service on and camera and storage granted, a face check screen is requested,
        // carrying this type extra.
        Constants.Cont.CHECK_FACE_SERVICE = true
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(w, "bridge://app/base/openScanCamera/go")
        val request = started()
        assertEquals("1007", request.getStringExtra("type"))
        val face = TestSupport.launch(request)
        // Runs until the face screen finishes; each pass feeds one frame once a camera has been
        // opened.
        TestSupport.waitUntil {
            val cam = SenseCamera::class.java.getDeclaredField("lastOpened").apply { isAccessible = true }.get(null) as SenseCamera?
            if (cam != null) {
                // A 4:2:0 frame has fw*fh luma bytes followed by fw*fh/2 chroma bytes; at 640x480
                // that is 307200 + 153600 = 460800.
                val fw = cam.previewSize.width
                val fh = cam.previewSize.height
                // Luma is a checkerboard of 8-pixel squares: x=9,y=0 gives (1+0)%2=1, so 220;
                // x=3,y=3 gives 0, so 30. Chroma is set to 128, the neutral value.
                SenseCamera.feedFrame(ByteArray(fw * fh * 3 / 2) { i -> if (i >= fw * fh) 128.toByte() else if ((i % fw / 8 + i / fw / 8) % 2 == 0) 30 else 220.toByte() })
            }
            face.isFinishing
        }
        // Robolectric does not deliver results between activities, so the face screen's result is
        // passed to the page by hand.
        shadowOf(page).receiveResult(request, shadowOf(face).resultCode, shadowOf(face).resultIntent)
        // With the face service on, the token handed back is 32 lowercase hex characters.
        assertTrue(url(w).matches(Regex("javascript:getScanToken\\('[0-9a-f]{32}'\\)")))
    }

    @Test
    fun entranceInvitesLocateTheCityForThePage() {
        // Adds the invite entry to the home grid; its resCode selects the entrance screen and its
        // link is left empty.
        val main = home(JsonObject().apply {
            addProperty("name", "入场邀请"); addProperty("id", "fx"); addProperty("icon", "files/img/fx.png")
            addProperty("resCode", "WORKER_APP_MYWORK_INVITE"); addProperty("link", ""); addProperty("status", 1); addProperty("type", 1)
        })
        // A comma-separated fix; its fourth field is the city the test waits for below.
        System.setProperty("bdlocation.latlng", "22.817,108.366,广西南宁市青秀区民族大道,南宁市,青秀区")
        // Cleared so that the wait below can only pass once a new lookup has set the city.
        Constants.CURR_LOCATION_CITY = ""
        val entrance = open(main, "入场邀请") as EntranceActivity
        val w = web(entrance)
        assertTrue(url(w).endsWith("entranceInvite?from=app"))
        assertTrue(TestSupport.texts(entrance).contains("入场邀请"))

        val asked = shadowOf(entrance).lastRequestedPermission
        // Answers the permission request with every permission denied (-1 is PERMISSION_DENIED).
        entrance.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(textViews(dialog.window!!.decorView).any { it.text.toString() == "转场功能需要获取手机定位的权限才能使用" })
        // Confirming the denial dialog starts a settings screen; its intent is consumed by
        // started().
        textViews(dialog.window!!.decorView).first { it.text.toString() == "确定" }.performClick()
        val settings = started()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // Coming back from settings with the permissions now granted makes the screen check again
        // and look up the city.
        shadowOf(entrance).receiveResult(settings, Activity.RESULT_CANCELED, null)
        TestSupport.waitUntil { Constants.CURR_LOCATION_CITY == "南宁市" }
        tap(w, "bridge://app/base/getAppLocationCity/go")
        assertEquals("javascript:getAppLocationCity('南宁市')", url(w))

        // The right button loads the help page into the same web view.
        entrance.findViewById<View>(R.id.btnRight).performClick()
        assertEquals(Constants.Cont.webHost + "help?from=app", url(w))
    }

    @Test
    fun myTeamPageInvitesWithTheTeamQrCode() {
        // pictures go under the storage root, as on a device (the album is /sdcard/Pictures)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // The team entry opens the H5 container, whose page links to the invite screen.
        val team = open(home(), "我的班组") as PublicWebActivity
        val w = web(team)
        tap(w, links(w).single { it.contains("inviteJoinTeam") })
        val invite = TestSupport.launch(started()) as InviteJoinTeamActivity
        // The texts are read only after the screen's isComplete flag is set.
        TestSupport.waitUntil { invite.isComplete }
        assertTrue(TestSupport.texts(invite).containsAll(listOf("钢筋一班", "张三", "1人")))
        // The invite screen sets its window brightness to full.
        assertEquals(1f, invite.window.attributes.screenBrightness)

        invite.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("保存成功，请前往手机相册查看。", ShadowToast.getTextOfLatestToast())
        // Before any package is installed, the QQ target only shows a toast and starts nothing.
        invite.findViewById<View>(R.id.btnShare).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imgQQ).performClick()
        assertEquals("检查到您手机没有安装QQ，请安装后使用该功能", ShadowToast.getTextOfLatestToast())
        installWeChat()
        invite.findViewById<View>(R.id.btnShare).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imgWX).performClick()
        val share = started()
        assertEquals("com.tencent.mm", share.component!!.packageName)
        assertEquals("image/*", share.type)

        // without a team id the screen says so and closes
        tap(w, "bridge://app/native/inviteJoinTeam/go")
        val none = TestSupport.launch(started())
        toast("获取班组id失败，请稍后重试")
        assertTrue(none.isFinishing)
    }

    @Test
    fun videoLinkFromAPagePlaysToTheEnd() {
        TestSupport.login()
        val w = web(page("help?from=app"))
        val video = base + "files/video/v1.mp4"
        // ShadowMediaPlayer fails prepare for unregistered sources; this registers 3000 ms of
        // media with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(3000, 0))
        tap(w, "bridge://app/native/playVideo/go?url=" + Uri.encode(video))
        val player = TestSupport.launch(started()) as PublicVideoPlayActivity
        val view = player.findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView)
        // Gives the player time to prepare before playback is ended.
        TestSupport.settle(300)
        // Ends playback directly; the screen answers completion with a toast.
        view.completePlayback()
        assertEquals("播放结束", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun savedHostsAreUsedFromTheNextStart() {
        val change = Robolectric.buildActivity(ChangeHostUrlActivity::class.java).setup().get()
        change.findViewById<EditText>(R.id.edit).setText(base)
        change.findViewById<EditText>(R.id.editWebHost).setText(base + "h5test/")
        // Saving both hosts finishes the screen.
        change.findViewById<View>(R.id.btnHost).performClick()
        assertTrue(change.isFinishing)

        // Clears the in-memory hosts and reruns App.onCreate, as at a new start, so the hosts can
        // only come from what was saved.
        Constants.BASE_HOST_NEW = ""
        Constants.BASE_WEB_HOST_NEW = ""
        (app as App).onCreate()
        TestSupport.login()
        assertTrue(LoginUtil.isLogin())
        assertEquals(base + "h5test/", Constants.Cont.getWebHost())

        val again = Robolectric.buildActivity(ChangeHostUrlActivity::class.java).setup().get()
        // A relative page path is joined to the saved web host; the video button passes the text
        // as it is.
        again.findViewById<EditText>(R.id.evUrl).setText("help")
        again.findViewById<View>(R.id.btnOpenUrl).performClick()
        assertEquals(base + "h5test/help", started().getStringExtra("url"))
        again.findViewById<View>(R.id.btnOpenVideo).performClick()
        assertEquals("help", started().getStringExtra("url"))
    }

    @Test
    fun bridgeCallsNamingNoScreenOrAHostRootLeaveThePageWorking() {
        TestSupport.login()
        val w = web(page("help?from=app"))
        // An unknown class name starts nothing and leaves the page running.
        tap(w, "bridge://app/base/openNativeView/go?android=com.solrotra.hjtworker.home.NoSuchActivity")
        assertNull(shadowOf(app).nextStartedActivity)
        // A bare host root gets "?from=app" appended directly.
        tap(w, "bridge://app/webview/open/pageInit?url=$base")
        assertEquals(base + "?from=app", started().getStringExtra("url"))
    }

    /** A page's file input: whether the page was answered with no file. */
    private class Answer : ValueCallback<Array<Uri>> {
        var answered = false
        override fun onReceiveValue(value: Array<Uri>?) { answered = value == null }
    }

    @Test
    fun fileChoosersAnswerThePageWhenNothingIsPicked() {
        TestSupport.login()
        // WebWiewActivity is built directly with the url extra, bypassing PublicWebActivity.
        val clause = Robolectric.buildActivity(WebWiewActivity::class.java, Intent(app, WebWiewActivity::class.java).putExtra("url", base + "worker-app-h5/help")).setup().get()
        val cw = web(clause)
        val cancelled = Answer()
        cw.webChromeClient.onShowFileChooser(cw, cancelled, null)
        // A cancelled picker result must reach the page as null.
        shadowOf(clause).receiveResult(started(), Activity.RESULT_CANCELED, null)
        assertTrue(cancelled.answered)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = page("help?from=app")
        val w = web(page)
        val none = Answer()
        w.webChromeClient.onShowFileChooser(w, none, null)
        val pop = BaseSelectImgActivity::class.java.getDeclaredField("mPop").apply { isAccessible = true }.get(page) as PopupWindow
        pop.contentView.findViewById<View>(R.id.item_popupwindows_Photo).performClick()
        // An OK result whose list of paths is empty must also reach the page as null.
        shadowOf(page).receiveResult(started(), Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf()))
        assertTrue(none.answered)
    }

    @Test
    fun outsidePagesGetNoLoginNorLocationAndThePdfViewerGetsTheWholeAddress() {
        TestSupport.login()
        // A page outside the H5 host is opened through the same bridge; no cookie may be set for
        // its address.
        tap(web(page("help?from=app")), "bridge://app/webview/open/pageInit?url=http://news.example/a")
        web(TestSupport.launch(started()))
        assertNull(CookieManager.getInstance().getCookie("http://news.example/a"))

        val kit = Robolectric.buildActivity(WebkitActivity::class.java, Intent(app, WebkitActivity::class.java).putExtra("url", "http://news.example/a")).setup().get()
        var kw: WebView? = null
        TestSupport.waitUntil { kw = kit.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as? WebView; kw != null }
        var allowed: Boolean? = null
        // WebkitActivity denies geolocation to an outside origin.
        kw!!.webChromeClient!!.onGeolocationPermissionsShowPrompt("http://news.example/", GeolocationPermissions.Callback { _, allow, _ -> allowed = allow })
        assertEquals(false, allowed)

        val pdf = base + "files/contract/ct1.pdf?v=1&name=ct1"
        val file = Robolectric.buildActivity(FileWebActivity::class.java, Intent(app, FileWebActivity::class.java).putExtra("fileUrl", pdf)).setup().get()
        // The whole PDF address, query included, is encoded into the file parameter, so
        // "&name=ct1" stays part of it.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(pdf), url(web(file)))
    }

    @Test
    fun screenshotAllowedByTheUserStartsTheCapture() {
        TestSupport.login()
        val page = page("help?from=app")
        tap(web(page), "bridge://app/system/screenshot/go")
        val request = shadowOf(page).nextStartedActivityForResult
        // the system's answer once the user allows it: a projection token
        val token = Binder()
        // A stub projection: asBinder returns the token, applyVirtualDisplayFlags returns its
        // flags unchanged, boolean methods return true, int methods 0, and all others null.
        val projection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, args ->
            when {
                m.name == "asBinder" -> token
                m.name == "applyVirtualDisplayFlags" -> args[0]
                m.returnType == Boolean::class.javaPrimitiveType -> true
                m.returnType == Int::class.javaPrimitiveType -> 0
                else -> null
            }
        } as IMediaProjection
        // Lets queryLocalInterface on the token return the stub in-process, without any IPC.
        token.attachInterface(projection, "android.media.projection.IMediaProjection")
        val allowed = Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token) })
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, allowed)
        // A second display exists only if the capture created its virtual display.
        assertEquals(2, app.getSystemService(DisplayManager::class.java).displays.size)
    }
}
