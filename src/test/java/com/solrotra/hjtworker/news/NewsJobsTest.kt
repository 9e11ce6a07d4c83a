/*
 * Robolectric tests that open the news screen from the home grid and drive its column pager,
 * paging, article links and search against a backend started fresh for each test. Each test logs
 * in, builds MainActivity, clicks the "新闻" tile and launches the intent it started as a
 * NewsActivity. The tests then check intents, lists and toasts in that screen or in the
 * SearchActivity it opens. The application's queue of started activities is shared by all clicks.
 * The queue is emptied before a click whose intent is checked, so started() returns that click's
 * intent and not an older one.
 */
package com.solrotra.hjtworker.news

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.TestSupport
import com.solrotra.hjtworker.TestSupport.layout
import com.solrotra.hjtworker.TestSupport.children
import com.solrotra.hjtworker.util.Constants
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 27 and 28: news columns, paging and articles, and the news search, reached from the home grid. */
@RunWith(RobolectricTestRunner::class)
class NewsJobsTest {
    /**
     * Created in setUp and stopped in tearDown, so no backend data or state carries from one test
     * to the next.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestSupport.startBackend()
    }

    @After
    fun tearDown() = TestSupport.stopBackend(server)

    private fun row(list: RecyclerView, text: String) = TestSupport.row(list, R.id.textTitle, text)

    /**
     * Pops the application's started-activity queue until it yields an intent, so each call
     * consumes one start; two checks need two clicks.
     */
    private fun started(): Intent {
        var next: Intent? = null
        TestSupport.waitUntil { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
        return next!!
    }

    private fun newsFromHome(): NewsActivity {
        TestSupport.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        TestSupport.waitUntil { grid.adapter!!.itemCount > 0 }
        // Each call pops one entry, so this empties the queue of anything MainActivity started
        // during setup; otherwise started() could return one of those instead of the news screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        // Lays the grid out so its item views exist as children before they are searched.
        layout(grid)
        // first() throws if no tile is labelled "新闻", which fails the test at this point.
        children(grid).first { it.findViewById<TextView>(R.id.textFuncName)?.text?.toString() == "新闻" }.performClick()
        return TestSupport.launch(started()) as NewsActivity
    }

    /**
     * Matches the NewsListFragment by its "columnId" argument; arguments!! throws for a fragment
     * without arguments, and first() throws if that column's fragment has not been created yet.
     */
    private fun columnList(news: NewsActivity, columnId: String): RecyclerView = news.supportFragmentManager.fragments
        .filterIsInstance<NewsListFragment>().first { it.arguments!!.getString("columnId") == columnId }
        .requireView().findViewById(R.id.recycleView)

    /** Drags the list's refresh layout up, as a finger pulling for more at the end of the list (a negative [dy] pulls down). */
    private fun pullUp(list: RecyclerView, dy: Float = 30f) {
        layout(list)
        val v = list.parent as View
        val t = SystemClock.uptimeMillis()
        // Every event shares down time and event time t and goes to the list's parent, the refresh
        // layout, not to the list itself.
        fun send(action: Int, y: Float) = MotionEvent.obtain(t, t, action, 100f, y, 0).also { v.dispatchTouchEvent(it) }.recycle()
        send(MotionEvent.ACTION_DOWN, 600f)
        // Twenty moves of dy each: with the default 30f the finger goes from y=600 to y=0, and
        // with -30f from 600 to 1200.
        for (i in 1..20) send(MotionEvent.ACTION_MOVE, 600f - dy * i)
        send(MotionEvent.ACTION_UP, 600f - dy * 20)
    }

    @Test
    fun columnsPageByTenAndOpenArticles() {
        val news = newsFromHome()
        val pager = news.findViewById<ViewPager>(R.id.viewPagerNews)
        // The pager only has pages once the column request has answered, so the test waits for two
        // titles.
        TestSupport.waitUntil { pager.adapter?.count == 2 }
        assertEquals(listOf("行业资讯", "政策法规"), (0..1).map { pager.adapter!!.getPageTitle(it).toString() })
        assertEquals(0, pager.currentItem)

        val list = columnList(news, "1")
        // Ten rows are the first page. Reaching 12 after one pull means a second page of two rows
        // arrived, followed by the end-of-data text.
        TestSupport.waitUntil { list.adapter?.itemCount == 10 }
        pullUp(list)
        TestSupport.waitUntil { list.adapter!!.itemCount == 12 }
        assertTrue(TestSupport.texts(news).contains("没有更多数据了"))

        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        row(list, "农民工工资专用账户全面推行").performClick()
        started().run {
            // This article is expected on the app's configured web host with its id, while the n14
            // article below is expected under the test server's base URL.
            assertEquals(Constants.Cont.webHost + "newsCenterDetail?newsId=n03", getStringExtra("url"))
            assertEquals("新闻详情", getStringExtra("title"))
        }
        // Column 2's fragment is looked up only after the switch, as its list is loaded once its
        // page is selected.
        pager.currentItem = 1
        val other = columnList(news, "2")
        TestSupport.waitUntil { other.adapter?.itemCount == 2 }
        row(other, "建筑施工安全生产许可证管理规定").performClick()
        assertEquals(server.baseUrl() + "worker-app-h5/newsCenterDetail?newsId=n14", started().getStringExtra("url"))
    }

    @Test
    fun searchFindsHighlightsAndOpensNews() {
        val news = newsFromHome()
        // In the news screen this view acts as a button that starts SearchActivity, not as an
        // input.
        news.findViewById<View>(R.id.editSearch).performClick()
        val search = TestSupport.launch(started()) as SearchActivity
        val input = search.findViewById<EditText>(R.id.editSearch)
        // An empty query gives a toast at once, with nothing to wait for.
        search.findViewById<View>(R.id.layoutRight).performClick()
        assertEquals("请输入需要搜索的内容", ShadowToast.getTextOfLatestToast())

        input.setText("隧道")
        search.findViewById<View>(R.id.layoutRight).performClick()
        TestSupport.waitUntil { search.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertTrue(TestSupport.texts(search).contains("未找到内容，换个关键字再搜搜看~"))

        input.setText("许可证")
        search.findViewById<View>(R.id.layoutRight).performClick()
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        TestSupport.waitUntil { list.adapter?.itemCount == 1 }
        // The cast fails if the title was set as plain text. single() fails unless exactly one
        // colour span exists, and the next line checks that it covers only the keyword.
        val title = row(list, "建筑施工安全生产许可证管理规定").findViewById<TextView>(R.id.textTitle).text as Spanned
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals("许可证", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString())
        row(list, "建筑施工安全生产许可证管理规定").performClick()
        started().run {
            assertEquals(server.baseUrl() + "worker-app-h5/newsCenterDetail?newsId=n14", getStringExtra("url"))
            assertEquals("新闻详情", getStringExtra("title"))
        }
        // a result with no link of its own opens its article by id
        input.setText("脚手架")
        search.findViewById<View>(R.id.layoutRight).performClick()
        // the list still holds the last search's one result until this one arrives
        TestSupport.waitUntil { TestSupport.shownView(search.window.decorView, "脚手架搭设安全规范") != null }
        // The row is clicked only after the new title is shown; clicking sooner would hit the
        // previous search's result.
        row(list, "脚手架搭设安全规范").performClick()
        assertEquals(Constants.Cont.webHost + "newsCenterDetail?newsId=n10", started().getStringExtra("url"))
    }

    @Test
    fun searchResultsCanBePulledAgainAfterARefreshFails() {
        TestSupport.login()
        val search = TestSupport.launch(Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java))
        search.findViewById<EditText>(R.id.editSearch).setText("许可证")
        search.findViewById<View>(R.id.layoutRight).performClick()
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        TestSupport.waitUntil { list.adapter?.itemCount == 1 }
        // With the backend stopped, every refresh from here on fails.
        server.stop()
        // Run twice so that the second pull shows that a failed refresh still leaves the list able
        // to start another one.
        repeat(2) {
            // Clears earlier toasts, so the wait below ends only on a toast from this pull.
            ShadowToast.reset()
            // A negative dy drags downward, a pull to refresh from the top rather than a
            // load-more.
            pullUp(list, -30f)
            TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() != null }
            // Advances the main looper's clock by one second, so main-thread work posted with a
            // delay within that time runs before the next pull.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
    }
}
