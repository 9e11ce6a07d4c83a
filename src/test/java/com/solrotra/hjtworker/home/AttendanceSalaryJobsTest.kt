/*
 * Drives the attendance, health-code, salary and bank-card screens end to end against a local
 * backend, under Robolectric. Every test logs in, either launches a screen directly or taps
 * through the home grid or the Me tab, then follows each screen it starts. It reaches H5 pages by
 * fetching their HTML and tapping an anchor's href. A face check passes by feeding synthetic
 * camera frames. Each opened screen is recorded in `opened`, so that `tearDown` can unregister it
 * and its fragments from the shared EventBus before the backend is stopped.
 */
package com.solrotra.hjtworker.home

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.sensetime.liveness.silent.ui.camera.SenseCamera
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.TestSupport
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.home.antiepidemic.AntiepidemicActivity
import com.solrotra.hjtworker.home.antiepidemic.HealthCodeActivity
import com.solrotra.hjtworker.home.antiepidemic.HealthCodeScanResultActivity
import com.solrotra.hjtworker.home.attendance.GjtAttendanceRecordActivity
import com.solrotra.hjtworker.home.atteonline.AtteOnlineActivity
import com.solrotra.hjtworker.home.card.GjtBindCardDetailActivity
import com.solrotra.hjtworker.home.salary.GjtSalaryActivity
import com.solrotra.hjtworker.home.scan.ScanActivity
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.widget.dialog.AtteSignSuccessDialog
import com.solrotra.hjtworker.widget.dialog.LoadingDialog
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** Jobs 41–47: online check-in, attendance records, health code, anti-epidemic page, salary, bank card bind and rebind. */
@RunWith(RobolectricTestRunner::class)
class AttendanceSalaryJobsTest {
    /**
     * Replaced before every test by `setUp`, and stopped in `tearDown`.
     */
    private lateinit var server: BackendServer
    /**
     * Holds every screen opened through `track`, so that `tearDown` can take each one, and its
     * fragments, off the EventBus.
     */
    private val opened = ArrayList<Activity>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Starts the backend first, because the steps that follow and every test talk to it.
        server = TestSupport.startBackend()
        // Clears the card info cached by an earlier test, so the home 银行卡 tile opens the bind
        // screen and not the card detail.
        LoginUtil.bindCardInfo = null
        // Grants camera, storage and location permissions up front, so that screens skip their
        // permission prompts. The check-in test revokes location later to reach the refusal path.
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // Turns GPS on, so the location-services check passes until a test switches the providers
        // off.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Sets a default position for the location lookup as comma-separated fields. The check-in
        // test shows that clearing this property makes location fail.
        System.setProperty("bdlocation.latlng", "22.817,108.366,南宁市良庆区五象大道,南宁市,良庆区,450108,305")
    }

    @After
    fun tearDown() {
        // Removes the position again, so that a later test starts without one unless its own setUp
        // sets it.
        System.clearProperty("bdlocation.latlng")
        // screens stay alive under Robolectric: take them off the bus so they don't answer later tests' events
        for (a in opened) for (s in listOf<Any>(a) + (a as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty())
            if (EventBus.getDefault().isRegistered(s)) EventBus.getDefault().unregister(s)
        TestSupport.stopBackend(server)
    }

    /**
     * Records the screen for cleanup and returns that same screen, so calls can be chained.
     */
    private fun <T : Activity> track(a: T): T = a.also { opened.add(it) }

    /**
     * Wraps the screen that `from` started last, and tracks it.
     */
    private fun follow(from: Activity) = track(TestSupport.follow(from))

    /**
     * Launches `cls` as a fresh screen, tracked for cleanup.
     */
    private fun start(cls: Class<out Activity>) = track(TestSupport.launch(Intent(app, cls)))

    /** Logs in, opens the main screen, waits for [ready] and taps the home grid tile [name]. */
    private fun fromHome(name: String, user: String = "450102199001011234", password: String = "abc12345",
                         ready: () -> Boolean = { true }): Pair<Activity, Activity> {
        // Logs in before `MainActivity` starts, so the home grid loads with that account.
        TestSupport.login(user, password)
        val main = start(MainActivity::class.java)
        // The tile's text may appear before the data that `ready` checks has loaded, so both have
        // to hold.
        TestSupport.waitUntil { find(main.window.decorView, name) != null && ready() }
        return main to tapTile(main, name)
    }

    /**
     * Clicks the grid item, not its label, because the click is handled by the RecyclerView's
     * child. The label must therefore sit somewhere inside a RecyclerView.
     */
    private fun tapTile(main: Activity, name: String): Activity {
        var tile = find(main.window.decorView, name)!!
        // Climbs from the matched TextView to the ancestor that is a direct child of the
        // RecyclerView.
        while (tile.parent !is RecyclerView) tile = tile.parent as View
        tile.performClick()
        return follow(main)
    }

    /**
     * Depth-first search for the first TextView whose whole text equals `text`. Hidden views and
     * their whole subtrees are skipped, so text on a tab that is not visible never matches.
     */
    private fun find(root: View, text: String): View? {
        if (!root.isShown) return null
        if (root is TextView && root.text?.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * Looks only at the most recent dialog. It is true only while that dialog is showing and
     * contains `text`, and false when no dialog exists.
     */
    private fun dialogShows(text: String) = ShadowDialog.getLatestDialog()?.let { it.isShowing && find(it.window!!.decorView, text) != null } == true

    /** Waits for a dialog with [text] and taps its [button]. */
    private fun answer(text: String, button: String) {
        TestSupport.waitUntil { dialogShows(text) }
        // Fails with a null-pointer error if the dialog has no view with the button's text.
        find(ShadowDialog.getLatestDialog().window!!.decorView, button)!!.performClick()
        // Runs the work the click posted to the main thread, so the test sees its effects on the
        // next line.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun textOf(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Passes the original request intent, so the shadow can match it to the request code `to` used
     * when it started `from`.
     */
    private fun returnResult(to: Activity, from: Activity) =
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)

    /** The face-check screen [from] opened: a frame with a face (varied luma) passes it, and its result goes back. */
    private fun passFaceCheck(from: Activity) {
        // `follow` picks up the face screen that `from` started.
        val face = follow(from)
        // One 320×240 frame in YUV 4:2:0 layout, 320*240*3/2 = 115200 bytes. The first 76800 luma
        // bytes form a horizontal ramp from 0 at column 0 to 319*255/320 = 254 at column 319. The
        // chroma bytes stay at the neutral 128.
        val frame = ByteArray(320 * 240 * 3 / 2) { i -> if (i < 320 * 240) (i % 320 * 255 / 320).toByte() else 128.toByte() }
        // Keeps feeding frames for up to 20 s until the face screen finishes on its own, because
        // one frame may not be enough.
        TestSupport.waitUntil(20000) { SenseCamera.feedFrame(frame); face.isFinishing }
        returnResult(from, face)
    }

    /** Taps the link [text] of the H5 page the web screen loads (fetched from the backend as the WebView would). */
    private fun tapLink(page: Activity, text: String) {
        val connection = URL(page.intent.getStringExtra("url")).openConnection() as HttpURLConnection
        // Sends the login token so the backend serves the page as it would to the WebView.
        connection.setRequestProperty("Authorization", LoginUtil.TOKEN)
        val html = connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        // Takes the href of the first anchor whose text contains `text`, and throws if there is
        // none. The pattern matches only plain `<a href="…">` tags with no other attributes.
        val href = Regex("<a href=\"([^\"]*)\">([^<]*)</a>").findAll(html).first { it.groupValues[2].contains(text) }.groupValues[1]
        // The HTML escapes `&` in query strings, and the URL the WebView would navigate to uses
        // the unescaped form.
        TestSupport.tap(TestSupport.web(page), href.replace("&amp;", "&"))
    }

    /** A finger pulling the list up past the load-more footer, or with [down] down past the refresh header. */
    private fun pull(layout: View, down: Boolean = false) {
        // One timestamp serves as both down time and event time for the whole gesture.
        val t = SystemClock.uptimeMillis()
        // Moves the finger 500 px from y=600 to y=100, which is an upward pull.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 500f,
                MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
            // With `down`, y becomes 700−y, so the finger runs 100→200→600→600: the same 500 px,
            // but downward.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, if (down) 700f - y else y, 0))
    }

    /** Lets a finished refresh or load-more close its header or footer, so the list can be pulled again. */
    private fun letPullClose() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun onlineCheckInFromHomeSignsInAfterFaceCheck() {
        // The home grid's 在线考勤 tile.
        val (_, atte) = fromHome("在线考勤")
        assertTrue(atte is AtteOnlineActivity)
        // The check-in button turns enabled once location and project data have arrived, so the
        // texts below are read only after that.
        TestSupport.waitUntil { atte.findViewById<View>(R.id.btnIn).isEnabled }
        assertEquals("五象新区安置房项目", textOf(atte, R.id.textProjectName))
        assertEquals("南宁市良庆区五象大道", textOf(atte, R.id.textAddress))

        // Clocking in first sends the user through the face check, and only then shows the success
        // dialog.
        atte.findViewById<View>(R.id.btnIn).performClick()
        passFaceCheck(atte)
        TestSupport.waitUntil { (ShadowDialog.getLatestDialog() as? AtteSignSuccessDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("上班打卡成功", dialog.findViewById<TextView>(R.id.textType).text.toString())
        assertEquals("五象新区安置房项目", dialog.findViewById<TextView>(R.id.textName).text.toString())
        // Compares only the date part of the sign time with today, which keeps the check
        // independent of the clock time.
        assertTrue(dialog.findViewById<TextView>(R.id.textTime).text.startsWith(SimpleDateFormat("yyyy-MM-dd").format(Date())))
    }

    @Test
    fun checkInShowsOutOfRangeFailedLocationAndRefusedPermission() {
        TestSupport.login()
        // A position far from the project, so the screen shows the out-of-range notice and keeps
        // check-in disabled.
        System.setProperty("bdlocation.latlng", "23.5,110.0,梧州市")
        val far = start(AtteOnlineActivity::class.java)
        TestSupport.waitUntil { textOf(far, R.id.textNoInRange) == "当前位置不在项目考勤范围内" }
        assertTrue(far.findViewById<View>(R.id.layoutNoInRange).isShown)
        assertFalse(far.findViewById<View>(R.id.btnIn).isEnabled)

        // With no position set, re-locating fails. The loading dialog must then be dismissed
        // rather than left showing.
        System.clearProperty("bdlocation.latlng")
        far.findViewById<View>(R.id.textReLocation).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "无法获取当前位置，请检查网络或检查否开启定位服务" }
        assertFalse(ShadowDialog.getShownDialogs().any { it is LoadingDialog && it.isShowing })

        // A new screen with location denied requests the permission. Robolectric only records that
        // request, so the test delivers the denial by hand.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val refused = start(AtteOnlineActivity::class.java)
        val request = shadowOf(refused).lastRequestedPermission
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        answer("考勤打卡功能需要获取手机定位的权限才能使用", "确认")
        // Confirming the refusal dialog sends the user to this app's settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(refused).nextStartedActivity.action)

        // given the permission later, with location services off, the dialog asks to turn them on
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // Both providers go off, so the location-services check fails even though permission is
        // now granted.
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER))
            shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(provider, false)
        refused.findViewById<View>(R.id.textReLocation).performClick()
        answer("考勤打卡功能需要获取开启手机位置服务才能使用", "确认")
        // This confirmation leads to the system location settings instead.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(refused).nextStartedActivity.action)
    }

    /** Opens the Me tab of [main] and taps its entry [name]; returns the screen it opens. */
    private fun fromMe(main: Activity, name: String): Activity {
        // Switches to the Me tab first, because `TestSupport.tap` has to find the entry on a shown
        // tab.
        main.findViewById<View>(R.id.tabMy).performClick()
        TestSupport.tap(main, name)
        return follow(main)
    }

    @Test
    fun attendanceRecordsOfADayOpenARecordsDetail() {
        // The grid's 出勤记录 tile opens a web page listing projects.
        val (main, grid) = fromHome("出勤记录")
        // the Me tab's 考勤记录 opens the same project list page
        val web = fromMe(main, "考勤记录")
        // Both entries must load the same page URL.
        assertEquals(grid.intent.getStringExtra("url"), web.intent.getStringExtra("url"))
        tapLink(web, "五象新区安置房项目")
        val day = follow(web)
        val list = day.findViewById<RecyclerView>(R.id.recycleView)
        // The chosen day has two records, an entry and an exit, which show as two rows.
        TestSupport.waitUntil { list.childCount == 2 }
        assertTrue(TestSupport.texts(day).containsAll(listOf("入场", "出场", "五象新区安置房项目")))

        // Tapping the first row opens that record's detail screen.
        list.getChildAt(0).performClick()
        val detail = follow(day)
        TestSupport.waitUntil { textOf(detail, R.id.textName) == "张三" }
        assertEquals("SCANIN", textOf(detail, R.id.textDirection))
        assertEquals("五象新区安置房项目", textOf(detail, R.id.textObject))
        assertEquals("广西建工第一建筑公司", textOf(detail, R.id.textCom))
    }

    @Test
    fun attendanceDayListCanBePulledAgainAfterARefreshFails() {
        TestSupport.login()
        // Takes the first attendance row from the backend's data, so the project and day match
        // records that exist.
        val a1 = TestSupport.db(server).getAsJsonArray("attendance")[0].asJsonObject
        // The day is formatted from the record's pass time in the device time zone, in the same
        // pattern the screen is given.
        val day = track(TestSupport.launch(Intent(app, GjtAttendanceRecordActivity::class.java).putExtra("projectId", a1["projectId"].asString)
            .putExtra("atteDay", SimpleDateFormat("yyyy-MM-dd").format(Date(a1["passTime"].asLong)))))
        TestSupport.waitUntil { day.findViewById<RecyclerView>(R.id.recycleView).childCount == 2 }
        // With the backend down, every refresh fails and shows a toast.
        server.stop()
        // Repeats the pull to prove a failed refresh leaves the list pullable. A second pull that
        // never reaches the backend would produce no toast, and the wait would not end.
        repeat(2) {
            // Clears toasts so that the wait sees only this round's toast.
            ShadowToast.reset()
            pull(day.findViewById(R.id.refreshLayout), down = true)
            TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() != null }
            letPullClose()
        }
    }

    @Test
    fun healthCodePageScansACodeIntoItsResultPage() {
        val (_, page) = fromHome("人员健康码")
        assertTrue(page is HealthCodeActivity)
        // The H5 page's 扫一扫 link opens the native scanner.
        tapLink(page, "扫一扫")
        val scan = follow(page)
        val scanner = scan.findViewById<QRCodeView>(R.id.zbarView)
        // Scan results are checked synchronously, so each toast can be asserted right after the
        // call. A missing codeId is reported before a missing dueTime.
        scanner.onScanResult("{\"dueTime\":\"2024-06-30\"}")
        assertEquals("该二维码没有codeId，请重新扫描", ShadowToast.getTextOfLatestToast())
        scanner.onScanResult("{\"codeId\":\"hc1\"}")
        assertEquals("该二维码没有dueTime，请重新扫描", ShadowToast.getTextOfLatestToast())
        // a code that is no health code (not JSON) asks to scan again
        scanner.onScanResult("https://example.com/site/a3")
        assertEquals("该二维码没有codeId，请重新扫描", ShadowToast.getTextOfLatestToast())

        // Only a JSON code with both fields opens the result page, and the page URL carries the
        // two values as query parameters.
        scanner.onScanResult("{\"codeId\":\"hc1\",\"dueTime\":\"2024-06-30\"}")
        val result = follow(scan)
        assertTrue(result is HealthCodeScanResultActivity)
        assertTrue(result.intent.getStringExtra("url")!!.endsWith("healthCodeScanResult?from=app&codeId=hc1&dueTime=2024-06-30"))
    }

    @Test
    fun antiepidemicPageOpensFromTheHealthCodePageAndTakesTheNewPhone() {
        val (_, page) = fromHome("人员健康码")
        tapLink(page, "疫情防控")
        val anti = follow(page)
        assertTrue(anti is AntiepidemicActivity)
        // The web view behind the anti-epidemic screen. `TestSupport.url` reads the last URL it
        // loaded.
        val web = TestSupport.web(anti)
        assertEquals(server.baseUrl() + "worker-app-h5/antiepidemic?from=app", TestSupport.url(web))
        assertTrue(TestSupport.html(web).contains("<h3>疫情防控</h3>"))
        // as BindMobileActivity posts it after binding a phone
        EventBus.getDefault().post(MessageEvent(10117, "刷新用户绑定的手机号", "13900139000"))
        // The screen forwards the phone number from the event to the page as a JavaScript call,
        // which then becomes the last URL loaded.
        assertEquals("javascript:setPhone('13900139000')", TestSupport.url(web))
        anti.findViewById<View>(com.solrotra.gxbworker.R.id.btnClose).performClick()
        assertTrue(anti.isFinishing)
    }

    @Test
    fun salaryListShowsPaidMonthsAndStopsWhenTheNextPageIsNull() {
        val (_, salary) = fromHome("工资宝")
        val list = salary.findViewById<RecyclerView>(R.id.recycleView)
        // The backend's seed data yields three paid months.
        TestSupport.waitUntil { list.adapter!!.itemCount == 3 }
        assertTrue(TestSupport.texts(salary).containsAll(listOf("2024-03", "8650.00", "五象新区安置房项目", "广西建工第一建筑公司")))

        // Scrolls to the bottom so the upward pull reaches the load-more footer instead of being
        // taken by the list.
        list.scrollBy(0, 10000)
        pull(salary.findViewById(R.id.refreshLayout))
        // The next page comes back null, so load-more shows the end-of-data toast and adds
        // nothing.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "没有更多数据啦" }
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun salaryLoadMoreAfterAFailedPageAsksForThatPageAgain() {
        // Adds twenty copies of the first month to the backend's three, giving 23 rows. The screen
        // shows 10 after the first page and 20 after the second.
        val salaries = TestSupport.db(server).getAsJsonArray("salaries")
        val paid = salaries[0].asJsonObject
        for (year in 2001..2020) salaries.add(paid.deepCopy().apply { addProperty("salaryMonth", "$year-01") })
        TestSupport.login()
        val salary = start(GjtSalaryActivity::class.java)
        val list = salary.findViewById<RecyclerView>(R.id.recycleView)
        TestSupport.waitUntil { list.adapter!!.itemCount == 10 }
        // the network is down while the second page is asked for, then back
        Constants.BASE_HOST_NEW = "http://127.0.0.1:1/"
        // Lays the list out again so the refresh layout sees it at the bottom and hands the pull
        // to load-more.
        TestSupport.layout(list)
        pull(salary.findViewById(R.id.refreshLayout))
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // Restores the backend address before the retry. Otherwise the second pull would fail as
        // well.
        Constants.BASE_HOST_NEW = server.baseUrl()
        letPullClose()
        TestSupport.layout(list)
        pull(salary.findViewById(R.id.refreshLayout))
        // Reaching 20 and not 30 shows the retry asked for page two again and did not skip to page
        // three.
        TestSupport.waitUntil { list.adapter!!.itemCount > 10 }
        assertEquals(20, list.adapter!!.itemCount)
    }

    @Test
    fun bindCardFromHomeThenTheTileOpensMyCardWhoseRebindMustWait() {
        val (main, bind) = fromHome("银行卡")
        assertTrue(bind is GjtBindCardActivity)
        // The work city arrives from the backend. Filling the form before it does would race the
        // screen's own update.
        TestSupport.waitUntil { textOf(bind, R.id.textViewWorkCity) == "南宁市" }
        bind.findViewById<EditText>(R.id.etCardNo).setText("6222020000123456782")
        // The agreement box and a bank choice must be set before committing. Confirming the bank
        // dialog keeps its preselected bank.
        bind.findViewById<View>(R.id.chkAgree).performClick()
        bind.findViewById<View>(R.id.textViewBankName).performClick()
        answer("银行选择", "确定")
        assertEquals("中国工商银行", textOf(bind, R.id.textViewBankName))
        bind.findViewById<View>(R.id.btnCommit).performClick()
        answer("请确认即将绑定的银行卡信息", "确定")
        TestSupport.waitUntil { bind.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())

        // Returning the bind result to the main screen makes it fetch the card again, and the wait
        // below sees it cached.
        returnResult(main, bind)
        TestSupport.waitUntil { LoginUtil.bindCardInfo != null }
        // With a card cached, the same tile opens the card detail instead of the bind screen.
        val card = tapTile(main, "银行卡")
        assertTrue(card is GjtBindCardDetailActivity)
        assertEquals(listOf("*三", "中国工商银行", "6222020000123456782"),
            listOf(R.id.textFactName, R.id.textBankName, R.id.textCardNum).map { textOf(card, it) })

        card.findViewById<View>(R.id.imgRight).performClick()
        // Clicking the menu popup's content starts a rebind, which is refused because this card
        // was bound within 30 days.
        shadowOf(app).latestPopupWindow.contentView.performClick()
        TestSupport.waitUntil { dialogShows("银行卡30天内只能更换一次，请稍后再试") }
    }

    @Test
    fun bindCardNeedsLongNumberAgreementAndBankAndWarnsOfAnotherBanksCard() {
        TestSupport.login()
        val bind = start(GjtBindCardActivity::class.java)
        TestSupport.waitUntil { textOf(bind, R.id.textViewWorkCity) == "南宁市" }
        val commit = bind.findViewById<View>(R.id.btnCommit)
        val number = bind.findViewById<EditText>(R.id.etCardNo)
        val agree = bind.findViewById<View>(R.id.chkAgree)
        // A 15-digit number keeps commit disabled even with the box ticked, while the 19-digit one
        // below enables it.
        number.setText("621700002345678")
        agree.performClick()
        assertFalse(commit.isEnabled)
        number.setText("6217000023456789011")
        assertTrue(commit.isEnabled)
        // Unticking the agreement disables commit again, and ticking it restores it.
        agree.performClick()
        assertFalse(commit.isEnabled)
        agree.performClick()

        // With no bank chosen the confirmation still shows, and confirming it gives the
        // choose-a-bank toast.
        commit.performClick()
        answer("请确认即将绑定的银行卡信息", "确定")
        assertEquals("请选择所属银行", ShadowToast.getTextOfLatestToast())

        bind.findViewById<View>(R.id.textViewBankName).performClick()
        // Confirms the bank dialog's preselected bank, which does not match the card number, so
        // the backend's check raises the other-bank warning.
        answer("银行选择", "确定")
        commit.performClick()
        answer("请确认即将绑定的银行卡信息", "确定")
        TestSupport.waitUntil { dialogShows("该卡不是中国工商银行的借记卡，请核对") }
        // The warning offers a bind-anyway choice.
        assertNotNull(find(ShadowDialog.getLatestDialog().window!!.decorView, "仍要绑卡"))
    }

    @Test
    fun rebindMyCardFromTheMeTabAfterThePayrollWarningAndAFaceCheck() {
        // A second account, whose card is already bound and has a payroll in progress.
        TestSupport.login("450103198805052345", "def12345")
        val main = start(MainActivity::class.java)
        // Waits for the cached card and the face-service flag, because the rebind path needs both.
        TestSupport.waitUntil { LoginUtil.bindCardInfo != null && Constants.Cont.CHECK_FACE_SERVICE }
        val card = fromMe(main, "工资卡")
        assertTrue(card is GjtBindCardDetailActivity)
        assertEquals(listOf("*四", "中国建设银行", "6217000010001234569"),
            listOf(R.id.textFactName, R.id.textBankName, R.id.textCardNum).map { textOf(card, it) })

        card.findViewById<View>(R.id.imgRight).performClick()
        shadowOf(app).latestPopupWindow.contentView.performClick()
        // The payroll warning comes first, and continuing leads to the face check.
        answer("存在进行中工资单，换绑后工资将发放至新卡，是否继续换绑？", "继续换绑")
        passFaceCheck(card)
        val rebind = follow(card)
        // The rebind screen keeps the current bank and asks only for a new number.
        assertEquals("重新绑定银行卡", textOf(rebind, R.id.textCenterTitle))
        assertEquals("中国建设银行", textOf(rebind, R.id.textBankName))
        rebind.findViewById<EditText>(R.id.etCardNo).setText("6217000023456789011")
        rebind.findViewById<View>(R.id.chkAgree).performClick()
        rebind.findViewById<View>(R.id.btnCommit).performClick()
        answer("请确认即将绑定的银行卡信息", "确定")
        TestSupport.waitUntil { rebind.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())

        // Each result goes back up one level: the rebind result closes the card detail, and the
        // card detail's result makes the Me tab show the new card.
        returnResult(card, rebind)
        assertTrue(card.isFinishing)
        returnResult(main, card)
        TestSupport.waitUntil { TestSupport.shownView(main.window.decorView, "中国建设银行 6217000023456789011") != null }
    }
}
