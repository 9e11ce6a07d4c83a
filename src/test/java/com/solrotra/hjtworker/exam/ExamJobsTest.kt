/*
 * Robolectric tests for the training tab of MainActivity, run against a backend that is started
 * and logged into before each test and stopped after it. Each test opens the tab through
 * openTraining, which also empties the queue of started activities, so later checks see only the
 * activities that the test itself starts. open() follows the app from one activity to the next by
 * popping started intents until the wanted class appears, then launching it. answerAll drives
 * ExamActivity through a whole paper, choosing right or wrong options, and pullUp fakes the drag
 * that loads the next page of a list.
 */
package com.solrotra.hjtworker.exam

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.RecordingShadowWebView
import com.solrotra.hjtworker.TestSupport
import com.solrotra.hjtworker.fragment.PXFragment
import com.solrotra.hjtworker.home.EduRoleActivity
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.widget.dialog.VideoStudyAdvertDialog
import com.solrotra.hjtworker.widget.webview.X5WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Date

/** Jobs 31-34: the training tab, the exam rules, the daily exam and its result, the exam records. */
@RunWith(RobolectricTestRunner::class)
class ExamJobsTest {
    /**
     * One backend per test; setUp creates it and tearDown stops it, so no test shares backend data
     * with another.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestSupport.startBackend()
        TestSupport.login()
    }

    @After
    fun tearDown() {
        TestSupport.stopBackend(server)
    }

    /** MainActivity with the training tab clicked and loaded; returns it and the tab's view. */
    private fun openTraining(): Pair<Activity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabTrain).performClick()
        // The two titles appear only once the tab's data has been bound, so the tab is loaded when
        // this returns.
        TestSupport.waitUntil { TestSupport.texts(main).containsAll(listOf("今日岗前教育", "安全生产基础")) }
        // Drains the queue of started activities, so a later started(main) call sees only the
        // activities started after this point.
        started(main)
        // The fragment is found by type, not by tag; requireView throws if its view has not been
        // created.
        return main to main.supportFragmentManager.fragments.first { it is PXFragment }.requireView()
    }

    /**
     * Walks the tree depth first and collects only the TextViews that are shown, trimmed. A hidden
     * parent hides its whole subtree, so assertions see just what is on screen.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString().trim())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits for [from] to start [cls] (other starts, like permission requests, are passed over) and launches it. */
    private fun open(from: Activity, cls: Class<*>): Activity {
        var next: Intent? = null
        // Every poll removes one intent from the queue, and intents for other classes are dropped.
        // The loop therefore ends holding the first intent for cls.
        TestSupport.waitUntil { next = shadowOf(from).nextStartedActivity; next?.component?.className == cls.name }
        return TestSupport.launch(next!!)
    }

    /**
     * generateSequence stops at the first null, so this empties the queue and returns the class
     * names in start order. An intent without a component gives null.
     */
    private fun started(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }.map { it.component?.className }.toList()

    /**
     * A null dialog or a dialog without a window yields an empty list rather than an exception.
     */
    private fun dialogTexts(d: Dialog?) = d?.window?.decorView?.let { texts(it) }.orEmpty()

    /** Pulls the list up past its end, as a finger does, to load the next page. */
    private fun pullUp(layout: ViewGroup) {
        // Scrolls every nested scrolling view to its end first, because the refresh layout takes a
        // pull up as a load-more only when its content can scroll no further.
        fun toEnd(v: View) {
            if (v is RecyclerView) v.scrollToPosition(v.adapter!!.itemCount - 1)
            if (v is NestedScrollView || v is ScrollView) v.scrollBy(0, 100000)
            if (v is ViewGroup) for (i in 0 until v.childCount) toEnd(v.getChildAt(i))
        }
        toEnd(layout)
        TestSupport.settle(200)
        // All four events share the same down and event time t. The finger goes down at y=600 and
        // lifts at y=100, a 500px upward drag at x=100.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 400f,
                MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        // Gives the page request and the adapter update time to finish before the caller counts
        // the items.
        TestSupport.settle(800)
    }

    /** Answers every question (right where [right] holds for its index) and hands the paper in. */
    private fun answerAll(exam: Activity, right: (Int) -> Boolean) {
        val list = exam.findViewById<RecyclerView>(R.id.recyclerViewOption)
        val button = exam.findViewById<TextView>(R.id.textRight)
        TestSupport.waitUntil { list.adapter!!.itemCount > 0 }
        // Drops the first character and parses the rest, so a count shown as "/5" gives 5.
        val total = exam.findViewById<TextView>(R.id.textTotal).text.drop(1).toString().toInt()
        for (q in 0 until total) {
            // The options are read again for each question because the adapter's data changes when
            // the next question is shown.
            val options = (list.adapter as ExamOptionAdapter).mData!!
            // Picks the first option whose correctness equals right(q). With { it > 0 }, question
            // 0 is answered wrongly and every later one rightly. If no option matches, pick is -1
            // and the wait below never succeeds.
            val pick = options.indexOfFirst { (it.correct == 1) == right(q) }
            TestSupport.waitUntil { list.findViewHolderForAdapterPosition(pick) != null }
            list.findViewHolderForAdapterPosition(pick)!!.itemView.performClick()
            // The first click commits the choice and shows the correct answer. The second click,
            // on the same button, moves on to the next question or hands the paper in.
            button.performClick()
            val answer = exam.findViewById<TextView>(R.id.textAnswer)
            assertTrue(answer.isShown && answer.text.startsWith("正确答案："))
            assertEquals(if (q == total - 1) "交卷" else "下一题", button.text.toString())
            button.performClick()
        }
    }

    @Test
    fun trainingTabShowsBestScoreCoursesAndAdvertThatOpensTheExam() {
        val (main, px) = openTraining()
        assertTrue(texts(px).containsAll(listOf("安全培训", "规则介绍", "答题记录", "高处作业安全", "可学习，拿学分")))
        // The dialog type is read from its private mType field by reflection. Only train-type
        // adverts count, so adverts of any other type are ignored.
        fun adverts() = ShadowDialog.getShownDialogs().filterIsInstance<VideoStudyAdvertDialog>()
            .filter { ReflectionHelpers.getField<Int>(it, "mType") == VideoStudyAdvertDialog.TYPE_TRAIN }
        TestSupport.waitUntil { adverts().isNotEmpty() }
        val advert = adverts().single()
        assertTrue(advert.isShowing)
        // Tapping the image both closes the advert and starts the exam.
        advert.findViewById<View>(R.id.ivAdvert).performClick()
        assertFalse(advert.isShowing)
        assertTrue(started(main).contains(ExamActivity::class.java.name))

        // the advert shows once a day
        ShadowDialog.reset()
        // ShadowDialog.reset cleared the list of shown dialogs, so any advert found now would be a
        // second showing on the same day.
        openTraining()
        assertTrue(ShadowDialog.getShownDialogs().none { it is VideoStudyAdvertDialog })
    }

    @Test
    fun courseListLoadsTheNextPageOnceAndStopsAtTheEnd() {
        val (_, px) = openTraining()
        val list = px.findViewById<RecyclerView>(R.id.recycleView)
        // The first page holds 10 items. The backend has 11 courses, so one pull adds the last
        // one, and a second pull must add nothing.
        assertEquals(10, list.adapter!!.itemCount)
        pullUp(px.findViewById(R.id.refreshLayout))
        TestSupport.waitUntil { list.adapter!!.itemCount == 11 }
        pullUp(px.findViewById(R.id.refreshLayout))
        assertEquals(11, list.adapter!!.itemCount)
    }

    @Test
    fun rulesOpenTheRulesPage() {
        val (main, px) = openTraining()
        px.findViewById<View>(R.id.textRoles).performClick()
        val rules = open(main, EduRoleActivity::class.java)
        assertTrue(TestSupport.texts(rules).contains("规则介绍"))
        var web: X5WebView? = null
        // The web view is added to content_layout after the page starts, so the test polls until
        // its first child is an X5WebView.
        TestSupport.waitUntil { web = rules.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as? X5WebView; web != null }
        TestSupport.waitUntil { RecordingShadowWebView.lastUrl(web!!.view as WebView) == server.baseUrl() + "worker-app-h5/educationRule?from=app" }
    }

    @Test
    fun dailyExamIsGradedAndTheResultSaysHighFailOrPass() {
        val (main, px) = openTraining()
        px.findViewById<View>(R.id.btnStartExam).performClick()
        var exam = open(main, ExamActivity::class.java)
        answerAll(exam) { true }
        var result = open(exam, ExamResultActivity::class.java)
        // Opening the result screen must also finish the exam screen.
        assertTrue(exam.isFinishing)
        assertTrue(TestSupport.texts(result).containsAll(listOf("答题成绩", "5", "/5", "100%", "100", "恭喜，本次答题已超越今日最优成绩！")))
        // After a finished exam the tab's start button changes to the retry label, and the day's
        // record shows right/total.
        TestSupport.waitUntil { px.findViewById<TextView>(R.id.btnStartExam).text == "再次挑战" }
        assertEquals("5/5", px.findViewById<TextView>(R.id.textDateRecord).text.toString())

        result.findViewById<View>(R.id.btnAgain).performClick()
        exam = open(result, ExamActivity::class.java)
        answerAll(exam) { false }
        result = open(exam, ExamResultActivity::class.java)
        assertTrue(TestSupport.texts(result).containsAll(listOf("0%", "很遗憾，本次答题不及格，不计得分！")))

        result.findViewById<View>(R.id.btnAgain).performClick()
        exam = open(result, ExamActivity::class.java)
        answerAll(exam) { it > 0 }
        result = open(exam, ExamResultActivity::class.java)
        // Three rounds on a paper of five questions: all right gives 100, all wrong gives 0%, and
        // one wrong gives 4/5 = 80. The day's best score stays 100.
        assertEquals("80", result.findViewById<TextView>(R.id.textGrades).text.toString())
        assertEquals("100", result.findViewById<TextView>(R.id.textDateGrades).text.toString())
        assertTrue(TestSupport.texts(result).contains("本次答题成绩不错，请再接再厉！"))
    }

    @Test
    fun committedAnswerShowsItsAnalysisAsWritten() {
        val (main, px) = openTraining()
        px.findViewById<View>(R.id.btnStartExam).performClick()
        val exam = open(main, ExamActivity::class.java)
        val list = exam.findViewById<RecyclerView>(R.id.recyclerViewOption)
        TestSupport.waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        exam.findViewById<View>(R.id.textRight).performClick()
        val topic = exam.findViewById<TextView>(R.id.textExamStrHead).text.toString()
        // Finds the shown question in the backend's data by its topic text. single() throws if no
        // topic matches or if more than one does.
        val analysis = TestSupport.db(server).getAsJsonArray("questions").map { it.asJsonObject }.single { it["topic"].asString == topic }["analysis"].asString
        val page = shadowOf(exam.findViewById<WebView>(R.id.textAnswerDesc)).lastLoadDataWithBaseURL
        // The analysis must be loaded into the WebView as-is, wrapped only in an html and body
        // element.
        assertEquals("<html><body>$analysis</body></html>", page?.data)
    }

    @Test
    fun examAsksForAnAnswerConfirmsLeavingAndNeedsPhoneAndServer() {
        val (main, px) = openTraining()
        val start = px.findViewById<View>(R.id.btnStartExam)
        start.performClick()
        val exam = open(main, ExamActivity::class.java)
        TestSupport.waitUntil { exam.findViewById<RecyclerView>(R.id.recyclerViewOption).adapter!!.itemCount > 0 }
        // Committing with no option chosen only shows a toast.
        exam.findViewById<View>(R.id.textRight).performClick()
        assertEquals("请先选择答案", ShadowToast.getTextOfLatestToast())
        // Back asks for confirmation instead of leaving, so the exam is still not finishing.
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val leave = ShadowDialog.getLatestDialog()
        assertTrue(dialogTexts(leave).contains("退出后已答题目将不会被保存，是否确认退出？"))
        assertFalse(exam.isFinishing)

        // a user without a phone is asked to bind one instead
        TestSupport.login("450103198805052345", "def12345")
        // Reuses the start button of the fragment that is already open, now under a user without a
        // bound phone; no exam may start.
        start.performClick()
        TestSupport.waitUntil { dialogTexts(ShadowDialog.getLatestDialog()).contains("没有绑定手机号，请先绑定手机号") }
        assertFalse(started(main).contains(ExamActivity::class.java.name))

        // no paper from the server: a message and the retry view
        TestSupport.login()
        // With the backend stopped the paper cannot be fetched, so ExamActivity opens but shows
        // the failure toast and a reload view.
        server.stop()
        start.performClick()
        val failed = open(main, ExamActivity::class.java)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "获取题目失败，请再试一次" }
        TestSupport.waitUntil { TestSupport.texts(failed).contains("重新加载") }
    }

    @Test
    fun examRecordsShowEmptyThenPageByTen() {
        val (main, px) = openTraining()
        px.findViewById<View>(R.id.textExamRecord).performClick()
        val empty = open(main, ExamRecordActivity::class.java)
        TestSupport.waitUntil { TestSupport.texts(empty).contains("暂无内容") }

        // eleven papers handed in through the app's own calls
        val api = NetWorkUtil.create()
        repeat(11) {
            val paper = api.getExamData().blockingFirst().data!!
            api.postExam(hashMapOf("examId" to paper.examId, "questionList" to paper.questionList!!.map {
                hashMapOf("questionId" to it.questionId, "selection" to "A") })).blockingFirst()
        }
        px.findViewById<View>(R.id.textExamRecord).performClick()
        val records = open(main, ExamRecordActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.recycleView)
        TestSupport.waitUntil { list.adapter!!.itemCount == 10 }
        // The record list groups rows under the current month, formatted as "M月".
        assertTrue(TestSupport.texts(records).containsAll(listOf(SimpleDateFormat("M月").format(Date()), "答题日期", "答题次数")))
        pullUp(records.findViewById(R.id.refreshLayout))
        TestSupport.waitUntil { list.adapter!!.itemCount == 11 }
        // Eleven records fill one page of 10 and one of 1, so the third pull finds nothing more.
        pullUp(records.findViewById(R.id.refreshLayout))
        assertEquals(11, list.adapter!!.itemCount)
    }
}
