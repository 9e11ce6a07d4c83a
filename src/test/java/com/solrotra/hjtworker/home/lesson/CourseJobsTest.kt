/*
 * Drives the app's course, voice lesson, achievement and daily-cinema screens end to end under
 * Robolectric against a backend started for each test, and asserts on shown texts, started
 * intents, dialogs and player state. Every test begins logged in, with camera and storage granted.
 * The helpers chain: training() opens the training tab, and courseDetail(), rules(), fromPage()
 * and lesson() reach screens from it. open() and faceCheck() then follow the activities a screen
 * starts, and watched() seeds finished videos through the app's own network API before any screen
 * loads. Face checks pass when frames are fed to the shadowed camera until the face screen
 * finishes, after which its result is handed to the parent by hand.
 */
package com.solrotra.hjtworker.home.lesson

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.sensetime.liveness.silent.ui.camera.SenseCamera
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.TestSupport
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.fragment.PXFragment
import com.solrotra.hjtworker.home.voice.AchievementActivity
import com.solrotra.hjtworker.home.voice.ApplyLLDetailActivity
import com.solrotra.hjtworker.home.voice.DailyVideoPlayActivity
import com.solrotra.hjtworker.home.voice.VoicePlayActivity
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.thface.THFaceCheckActivity
import com.solrotra.hjtworker.widget.webview.X5WebView
import com.welrivik.faceCheck.FaceCheckService2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Base64
import java.util.Collections
import java.util.Date
import javax.imageio.ImageIO

/**
 * Jobs 35-40: course details, studying with face checks, replay, learning records, achievements, voice lessons;
 * also the daily cinema's player and the face check screens and services these jobs use.
 */
@RunWith(RobolectricTestRunner::class)
class CourseJobsTest {
    /**
     * A new server is started in setUp for each test and stopped in tearDown.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestSupport.startBackend()
        TestSupport.login()
        // Granting these up front keeps permission prompts out of the way of the face and player
        // screens. Permission-request starts can still land in the started-activity queue, and
        // open() passes over them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Every file Robolectric's MediaPlayer shadow prepares reports a 600_000 ms duration and a
        // 0 ms preparation delay, so players can reach Started and be completed by the tests.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
    }

    @After
    fun tearDown() {
        // @After runs even when the test fails, so the server is never left running into the next
        // test.
        TestSupport.stopBackend(server)
    }

    /** The training tab of MainActivity, loaded; returns its view. */
    private fun training(): Pair<Activity, View> {
        // setup() creates, starts, resumes and shows the activity, so the tab views exist and can
        // take clicks.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabTrain).performClick()
        // This course title appears only once the training list has loaded.
        TestSupport.waitUntil { TestSupport.texts(main).contains("高处作业安全") }
        // The empty loop pops every activity MainActivity started while loading. Later callers
        // then see only the starts that their own clicks cause.
        while (shadowOf(main).nextStartedActivity != null) Unit
        // The tab's PXFragment root holds the course list and the rules link that callers look up.
        return main to main.supportFragmentManager.fragments.first { it is PXFragment }.requireView()
    }

    /** Opens course row [row] of the training tab: the detail screen, laid out before its data comes (as on a device). */
    private fun courseDetail(row: Int): ActivityController<Activity> {
        val (main, px) = training()
        // The row must already be bound. Otherwise !! fails the test.
        px.findViewById<RecyclerView>(R.id.recycleView).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        var next: Intent? = null
        // Each poll consumes one queued start, so starts of other classes are dropped until the
        // detail screen shows up.
        TestSupport.waitUntil { next = shadowOf(main).nextStartedActivity; next?.component?.className == CourseDetailActivity::class.java.name }
        // Rows map to course ids by position: row 0 is k1 and row 1 is k2.
        assertEquals("k" + (row + 1), next!!.getStringExtra("courseId"))
        // Unlike setup(), which resumes before it makes the window visible, this order makes the
        // screen visible before resume, so it is laid out before its data comes. The controller is
        // returned so a test can pause, stop and restart the screen. The cast is unchecked because
        // buildActivity is typed by CourseDetailActivity.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(CourseDetailActivity::class.java, next).create().start().postCreate(null).visible().resume()
            as ActivityController<Activity>
    }

    /**
     * Walks depth first and returns the trimmed text of each shown TextView, EditTexts included. A
     * view that is not shown drops its whole subtree, so text in a hidden container is never
     * returned.
     */
    private fun texts(v: View?): List<String> = when {
        v == null || !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString().trim())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * This is null until a DialogFragment has been added and has created its dialog, so callers
     * poll it with waitUntil. When several are present, the last one added wins.
     */
    private fun dialog(a: Activity): View? =
        (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.dialog?.window?.decorView

    /**
     * Robolectric tracks plain Dialogs as well as those of DialogFragments, so this also finds
     * dialogs that dialog() cannot see.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Clicks the (clickable parent of the) text [text] under [root]. */
    private fun click(root: View, text: String) {
        // Matches the text exactly, without trimming, unlike texts(). The first match in
        // depth-first order is taken.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // !! fails the test when no TextView carries the text.
        var v = find(root)!!
        // Climbs to the nearest clickable ancestor. If none exists below the window root, the cast
        // fails.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
    }

    /** Waits for [from] to start [cls] (other starts, like permission requests, are passed over) and launches it. */
    private fun open(from: Activity, cls: Class<*>): Activity {
        var next: Intent? = null
        // As in courseDetail, starts of other classes are consumed and lost while this polls.
        TestSupport.waitUntil { next = shadowOf(from).nextStartedActivity; next?.component?.className == cls.name }
        return TestSupport.launch(next!!)
    }

    /** Passes the face screen [parent] opened for a result: shows it a face and hands its result back. */
    private fun faceCheck(parent: Activity, type: String) {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The match is by class-name suffix, so any face screen class ending in FaceCheck2Activity
        // passes.
        TestSupport.waitUntil { started = shadowOf(parent).nextStartedActivityForResult; started?.intent?.component?.className?.endsWith("FaceCheck2Activity") == true }
        // The tests expect type 1003 before studying starts and 1004 after a video ends.
        assertEquals(type, started!!.intent.getStringExtra("type"))
        val face = TestSupport.launch(started!!.intent)
        // A 640x480 frame at 3/2 bytes per pixel: 640*480*3/2 = 460800 bytes, filled with a
        // varying byte pattern.
        val frame = ByteArray(640 * 480 * 3 / 2) { (it * 37 % 251).toByte() }
        // A new frame is fed on each poll until the face screen calls finish on itself.
        TestSupport.waitUntil { SenseCamera.feedFrame(frame); face.isFinishing }
        // Separately launched activities get no result delivery here, so the face screen's result
        // code and intent are passed to the parent's onActivityResult by hand.
        shadowOf(parent).receiveResult(started!!.intent, shadowOf(face).resultCode, shadowOf(face).resultIntent)
    }

    /**
     * Returns only once the player reports Started, so completePlayback() and pause() act on a
     * video that is playing.
     */
    private fun player(a: Activity): AliyunVodPlayerView = a.findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).also { p ->
        TestSupport.waitUntil { p.playerState == IAliyunVodPlayer.PlayerState.Started }
    }

    /** The user watched [videos] of [courseId] to the end before (start, face token 1004, finish), through the app's calls. */
    private fun watched(courseId: String, vararg videos: String) {
        // This is the app's own API pointed at the test backend, so screens opened later load this
        // progress.
        val api = NetWorkUtil.create()
        // A blank 16x16 RGB image, encoded as PNG once and sent as the photo for every video.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", it) }
        // blockingFirst() waits for each reply, so the calls run in order: start the course, then
        // a face match and a finish for each video.
        api.startCourse(hashMapOf("courseId" to courseId)).blockingFirst()
        for (v in videos) {
            // The face match's data is the token that finishWatchVideo takes. The loginName is
            // sent empty.
            val token = api.faceMatch(hashMapOf("type" to "1004", "loginName" to "",
                "photo" to Base64.getEncoder().encodeToString(png.toByteArray()))).blockingFirst().data
            api.finishWatchVideo(hashMapOf("courseId" to courseId, "videoId" to v, "faceToken" to token)).blockingFirst()
        }
    }

    /** Opens [cls] the way an H5 page does: the openNativeView bridge call from the rules page of the training tab. */
    private fun fromPage(cls: Class<*>, query: String = ""): Activity {
        val (page, web) = rules()
        // The bridge URL names the target class after android=, and query is appended right after
        // it. Every caller here leaves it empty.
        TestSupport.tap(web, "bridge://app/base/openNativeView/go?android=${cls.name}$query")
        return open(page, cls)
    }

    /** The rules page of the training tab, with its web view. */
    private fun rules(): Pair<Activity, X5WebView> {
        val (main, px) = training()
        px.findViewById<View>(R.id.textRoles).performClick()
        // textRoles opens EduRoleActivity, the page whose web view the bridge calls go through.
        val page = open(main, com.solrotra.hjtworker.home.EduRoleActivity::class.java)
        return page to TestSupport.web(page)
    }

    /** Opens voice lesson KC001 through its link on the rules page. */
    private fun lesson(): Activity {
        val (page, web) = rules()
        // single() fails unless exactly one link on the page ends with the KC001 target.
        TestSupport.tap(web, TestSupport.links(web).single { it.endsWith("VoicePlayActivity&id=KC001") })
        val voice = open(page, VoicePlayActivity::class.java)
        // The lesson title shows once the lesson's data has loaded.
        TestSupport.waitUntil { TestSupport.texts(voice).contains("安全生产基础") }
        return voice
    }

    @Test
    fun studyingACourseChecksTheFaceBeforeAndAfterEachVideoAndAddsCredits() {
        // Row 1 opens course k2, which has two videos and carries 3 credits.
        val ctl = courseDetail(1)
        val detail = ctl.get()
        TestSupport.waitUntil { TestSupport.texts(detail).contains("本课程共 2 个视频") }
        assertTrue(TestSupport.texts(detail).containsAll(listOf("高处作业安全", "3", "学习视频", "学习记录", "安全带的正确使用", "脚手架作业规范", "开始学习")))
        // With nothing watched yet, the play area shows a confirm dialog, and its OK leads to a
        // type 1003 face check before the player opens.
        detail.findViewById<View>(R.id.rlPlayContainer).performClick()
        TestSupport.waitUntil { dialog(detail) != null }
        dialog(detail)!!.findViewById<View>(R.id.tv_ok).performClick()
        faceCheck(detail, "1003")
        val play = open(detail, VideoPlayActivity::class.java)
        // The detail screen is paused and stopped while the player is in front, as on a device. It
        // is restarted at the end of the test.
        ctl.pause().stop()
        assertTrue(TestSupport.texts(play).contains("安全带的正确使用"))
        player(play).completePlayback()
        // Completing a video that was not finished before asks for a type 1004 face check.
        faceCheck(play, "1004")
        TestSupport.waitUntil { TestSupport.texts(play).contains("脚手架作业规范") }
        // the next video is not finished: the stop overlay plays it, with no face check
        play.findViewById<View>(R.id.imgStop).performClick()
        // This drains every for-result start, and none of them may be a face check.
        assertTrue(generateSequence { shadowOf(play).nextStartedActivityForResult }.none { it.intent.component?.className?.contains("FaceCheck") == true })
        player(play).completePlayback()
        faceCheck(play, "1004")
        TestSupport.waitUntil { dialog(play) != null }
        // The credits stay valid for 365 days of 86,400,000 ms each from now, formatted the way
        // the dialog shows it.
        val date = SimpleDateFormat("yyyy年MM月dd日").format(Date(System.currentTimeMillis() + 365 * 86400000L))
        assertEquals("学习完成，获得3个学分，学分有效期至$date。请再接再厉！", dialog(play)!!.findViewById<TextView>(R.id.tv_message).text.toString())
        dialog(play)!!.findViewById<View>(R.id.btn_positive).performClick()
        // The second confirmation is a plain Dialog, not a DialogFragment, so it is read through
        // latestDialog().
        TestSupport.waitUntil { texts(latestDialog().window!!.decorView).contains("课程学习完成") }
        click(latestDialog().window!!.decorView, "好的")
        assertTrue(play.isFinishing)

        // Bringing the stopped detail screen back must show the course as completed, with its tip
        // container visible.
        ctl.restart().resume()
        TestSupport.waitUntil { TestSupport.texts(detail).contains("完成课程") }
        assertTrue(detail.findViewById<View>(R.id.tipContainer).isShown)
    }

    @Test
    fun playerStopsWhenTheCameraSeesNoFaceTwiceDuringStudy() {
        // Course k2 is started but has no finished video, so the detail screen offers to continue.
        watched("k2")
        val detail = courseDetail(1).get()
        TestSupport.waitUntil { TestSupport.texts(detail).contains("继续学习") }
        detail.findViewById<View>(R.id.rlPlayContainer).performClick()
        faceCheck(detail, "1003")
        val player = player(open(detail, VideoPlayActivity::class.java))
        // An all-zero 320x240 frame of 320*240*3/2 = 115200 bytes, which the test expects the
        // screen to treat as no face.
        val empty = ByteArray(320 * 240 * 3 / 2)
        // Each poll feeds another empty frame and moves the main looper 3 s ahead, so the screen's
        // timed checks come round until the no-face toast shows.
        TestSupport.waitUntil(15000) {
            SenseCamera.feedFrame(empty)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            ShadowToast.getTextOfLatestToast() == "检测不到人脸，学习期间请不要离开"
        }
        // After the toast the player must be paused, not stopped or still playing.
        assertEquals(IAliyunVodPlayer.PlayerState.Paused, player.playerState)
    }

    @Test
    fun finishedVideoReplaysFreelyAndTheRecordsTabListsIt() {
        // In course k2, video v2 is already finished, and it sits in row 0 of the detail list.
        watched("k2", "v2")
        val detail = courseDetail(1).get()
        TestSupport.waitUntil { TestSupport.texts(detail).contains("继续学习") }
        val videos = detail.findViewById<RecyclerView>(R.id.recycleView)
        // Row 1's video is not finished, so tapping it must start no player. The check drains the
        // whole started-activity queue.
        videos.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(generateSequence { shadowOf(detail).nextStartedActivity }.none { it.component?.className == VideoPlayActivity::class.java.name })
        // Row 0's finished video replays at once, with no face check before it.
        videos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val replay = open(detail, VideoPlayActivity::class.java)
        assertTrue(TestSupport.texts(replay).contains("安全带的正确使用"))
        player(replay).completePlayback()
        // When a replay ends the screen closes itself, and no face check follows.
        assertTrue(replay.isFinishing)
        assertTrue(generateSequence { shadowOf(replay).nextStartedActivity }.none { it.component?.className?.contains("FaceCheck") == true })

        // The 学习记录 text sits inside the tab, so click() climbs to the clickable tab view.
        click(detail.window.decorView, "学习记录")
        val records = (detail as FragmentActivity).supportFragmentManager.fragments.first { it is LearnRecordListFragment }.requireView()
        TestSupport.waitUntil { texts(records).containsAll(listOf("安全带的正确使用", "必修")) }
        // Only the one finished video is listed.
        assertEquals(1, records.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount)
    }

    @Test
    fun achievementsShowTheTotalCreditsAndFilterByValidity() {
        // Two courses with one finished video each: the page must list two achievements and a
        // total of 3.0 credits.
        watched("k1", "v1")
        watched("k3", "v4")
        val page = fromPage(AchievementActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.recycleView)
        TestSupport.waitUntil { list.adapter!!.itemCount == 2 && TestSupport.texts(page).contains("3.0") }
        assertTrue(TestSupport.texts(page).containsAll(listOf("学习成果", "全部", "安全生产基础", "消防知识")))
        page.findViewById<View>(R.id.textRight).performClick()
        // The filter popup is held in a private field. Its content view is reused for both picks
        // below.
        val pop = ReflectionHelpers.getField<PopupWindow>(page, "mPopFilter").contentView
        pop.findViewById<View>(R.id.tvFilterInvalid).performClick()
        // With the invalid filter, no achievement is listed, and the header button takes the
        // filter's label.
        TestSupport.waitUntil { list.adapter!!.itemCount == 0 }
        assertEquals("已失效", page.findViewById<TextView>(R.id.textRight).text.toString())
        page.findViewById<View>(R.id.textRight).performClick()
        pop.findViewById<View>(R.id.tvFilterValid).performClick()
        TestSupport.waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals("当前有效", page.findViewById<TextView>(R.id.textRight).text.toString())
    }

    @Test
    fun voiceLessonLikesAndAppliesForDataWithAPhoneCheckThenTracksIt() {
        val voice = lesson()
        assertEquals("2024-04-01 09:00:00 发布", voice.findViewById<TextView>(R.id.textPushTime).text.toString())
        val likes = voice.findViewById<TextView>(R.id.textDZCount)
        assertEquals("0", likes.text.toString())
        // The like count goes from 0 to 1 once the server replies, so the test polls for it.
        voice.findViewById<View>(R.id.layoutDZ).performClick()
        TestSupport.waitUntil { likes.text.toString() == "1" }

        voice.findViewById<View>(R.id.layoutBtn).performClick()
        val apply = latestDialog()
        assertTrue(texts(apply.window!!.decorView).containsAll(listOf("课程名称：安全生产基础", "课程时长：12分钟", "申请人：张三", "专属流量：500 MB(广西省内流量)")))
        // A 7-digit number is refused on the spot: the toast is asserted without waiting.
        apply.findViewById<EditText>(R.id.editTextMobile).setText("1380013")
        apply.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        apply.findViewById<EditText>(R.id.editTextMobile).setText("13800138000")
        apply.findViewById<View>(R.id.btnConfirm).performClick()
        // An 11-digit number opens a second dialog that repeats it for confirmation.
        val confirm = latestDialog()
        assertTrue(texts(confirm.window!!.decorView).contains("13800138000"))
        click(confirm.window!!.decorView, "确定")
        val detail = open(voice, ApplyLLDetailActivity::class.java)
        TestSupport.waitUntil { TestSupport.texts(detail).containsAll(listOf("流量申请查询", "张三", "安全生产基础", "500 MB(广西省内流量)")) }
        // the lesson's camera watch is bound once, not again on the apply
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections.size)
        // After applying, the button turns into a progress query, and tapping it again opens the
        // detail screen for KC001 instead of the apply dialog.
        assertEquals("流量申请进度查询", voice.findViewById<TextView>(R.id.btnApply).text.toString())
        voice.findViewById<View>(R.id.layoutBtn).performClick()
        assertEquals("KC001", open(voice, ApplyLLDetailActivity::class.java).intent.getStringExtra("id"))
    }

    @Test
    fun voiceLessonPlayedToTheEndIsCompletedAfterAFaceCheck() {
        val voice = lesson()
        // imgStop starts playback, and player() then waits for the Started state.
        voice.findViewById<View>(R.id.imgStop).performClick()
        player(voice).completePlayback()
        // When the end is reached, a dialog asks for confirmation, and its button starts a type
        // 1004 face check.
        click(latestDialog().window!!.decorView, "去确认")
        faceCheck(voice, "1004")
        TestSupport.waitUntil { texts(latestDialog().window!!.decorView).any { it.startsWith("学习完成，获得累计2课时") } }
        // This is read straight from the backend's stored data. Progress is keyed by user and
        // course as u1|k1, and the test expects status 2 after completion.
        val progress = TestSupport.db(server).getAsJsonObject("progress").getAsJsonObject("u1|k1")
        assertEquals(2, progress["status"].asInt)
        click(latestDialog().window!!.decorView, "确认")
        assertTrue(voice.isFinishing)
    }

    @Test
    fun playerOpenedWithoutAVideoStaysOpen() {
        // Opened through the bridge without any course or video extras, the player must not finish
        // itself.
        assertFalse(fromPage(VideoPlayActivity::class.java).isFinishing)
    }

    @Test
    fun dailyCinemaRefreshEndsWhenTheRequestFails() {
        val play = fromPage(DailyVideoPlayActivity::class.java)
        // Three items mean the first load succeeded while the server was still up.
        TestSupport.waitUntil { play.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount == 3 }
        // With the server stopped, the refresh request started by the pull below fails.
        server.stop()
        val layout = play.findViewById<ViewGroup>(R.id.refreshLayout)
        // All events share one timestamp: down at y 100, moves to 300 and then 600, up at 600, a
        // 500 px downward pull.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 300f,
                MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f))
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        // Children moved down show that the pull started a refresh.
        assertTrue(TestSupport.children(layout).any { it.translationY > 0f })
        // Advances the looper 300 ms at a time until every child is back at translationY 0, which
        // means the refresh ended despite the failure.
        TestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            TestSupport.children(layout).all { it.translationY == 0f }
        }
    }

    @Test
    fun dailyCinemaReportsAllTheTimePlayed() {
        val play = fromPage(DailyVideoPlayActivity::class.java)
        // the duration is wall-clock time: 1.1 s played, 1 s paused, 1.1 s played
        val player = player(play)
        // Real sleeps, because the duration counts wall-clock time rather than looper time.
        Thread.sleep(1100)
        player.pause()
        Thread.sleep(1000)
        player.start()
        Thread.sleep(1100)
        play.onBackPressed()
        // 2.2 s of play plus 1 s of pause comes to about 3.2 s. The check asks only for at least
        // 2, and the -1 default makes a missing extra fail.
        assertTrue(shadowOf(play).resultIntent.getIntExtra("duration", -1) >= 2)
    }

    @Test
    fun thFaceCheckTakesNewFramesAfterOneItCannotRead() {
        // Added on top of the camera and storage grants from setUp.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val face = TestSupport.launch(Intent(RuntimeEnvironment.getApplication(), THFaceCheckActivity::class.java).putExtra("type", "1003"))
        // a frame not in YUV_420_888, which the screen cannot convert
        val frame = object : ImageProxy {
            override fun getImage() = object : Image() {
                override fun getFormat() = ImageFormat.JPEG
                override fun getWidth() = 64
                override fun getHeight() = 48
                override fun getTimestamp() = 0L
                override fun getTransform() = 0
                override fun getScalingMode() = 0
                // A JPEG image with no planes gives the screen nothing it can convert.
                override fun getPlanes() = arrayOf<Plane>()
                override fun close() {}
            }
            override fun close() {}
        }
        // Each wait polls until feedFrame reports that the screen took the frame. The second wait
        // passes only if the screen takes frames again after failing on the first.
        TestSupport.waitUntil { ProcessCameraProvider.feedFrame(frame) }
        TestSupport.waitUntil { ProcessCameraProvider.feedFrame(frame) }
        face.finish()
    }

    @Test
    fun faceServiceGoesOnAfterAFrameWithoutPixels() {
        // Synchronized because the subscriber may add to the list from threads other than the
        // test's.
        val events = Collections.synchronizedList(mutableListOf<Int>())
        // Only codes 2010 and 1999 are recorded. Every other MessageEvent is ignored.
        EventBus.getDefault().register(object {
            @Subscribe
            fun on(e: MessageEvent) { if (e.code == 2010 || e.code == 1999) events += e.code }
        })
        val service = Robolectric.buildService(FaceCheckService2::class.java).create().get()
        val binder = service.onBind(Intent()) as FaceCheckService2.FaceCheckBinder
        // Exactly one 2010 event must arrive after create and bind, before any frame is passed.
        TestSupport.waitUntil { events == listOf(2010) }
        // A recycled bitmap has no readable pixels, and the service must still post one more event
        // for it.
        binder.setData(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { recycle() })
        TestSupport.waitUntil { events.size == 2 }
        val frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // A usable bitmap is passed on each poll until a third event arrives, showing that the
        // service went on after the bad frame.
        TestSupport.waitUntil { binder.setData(frame); events.size > 2 }
        service.onUnbind(Intent())
    }
}
