package com.solrotra.hjtworker

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonObject
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.webview.X5WebView
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Locale

/** Test helpers: the backend replacement, waiting on the main looper, screens and their texts. */
object TestSupport {

    /** A test's start, as a new process's: a fresh event bus, the backend replacement on a free port, the app's API and H5 hosts at it. */
    fun startBackend(): BackendServer {
        freshEventBus()
        val server = BackendServer.start(0)
        Constants.BASE_HOST_NEW = server.baseUrl()
        Constants.BASE_WEB_HOST_NEW = server.baseUrl() + "worker-app-h5/"
        return server
    }

    /**
     * Stops the backend, then lets the answers of background threads still under way (requests, now failing at
     * once, and image loads) reach this test's screens: posted later, they would run while the next test sets up,
     * before its app exists.
     */
    fun stopBackend(server: BackendServer) {
        server.stop()
        settle(300)
    }

    /** Logs in through the app's own calls (postLogin, saveToken, getUserInfo, saveUserInfo), as LoginActivity does. */
    fun login(loginName: String = "450102199001011234", password: String = "abc12345") {
        val api = NetWorkUtil.create()
        val params = hashMapOf("loginName" to loginName, "type" to "1",
            "password" to StringUtil.md5ToHex(password).toUpperCase(Locale.getDefault()))
        LoginUtil.saveToken(token = api.postLogin(params).blockingFirst().data.toString())
        LoginUtil.saveUserInfo(user = api.getUserInfo().blockingFirst().data)
    }

    /** Runs the main looper until [done] holds (requests run on real background threads). */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Lets the main looper and the background requests run for [ms]. */
    fun settle(ms: Long = 1000) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts the activity [intent] names, as Android would after startActivity. */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Waits for [from] to start another activity and launches it. */
    fun follow(from: Activity, timeoutMs: Long = 10000): Activity {
        var next: Intent? = null
        waitUntil(timeoutMs) { next = shadowOf(from).nextStartedActivity; next != null }
        return launch(next!!)
    }

    /** Lays [root] out (lists bind their rows on layout) and finds the shown view with [text]. */
    fun shownView(root: View, text: String): View? {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 480, root.measuredHeight)
        fun find(v: View): View? {
            if (!v.isShown) return null
            if (v is TextView && v.text?.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        return find(root)
    }

    /** Taps the row showing [text]: the nearest view that listens for clicks. */
    fun tap(activity: Activity, text: String) {
        var v: View? = null
        waitUntil { v = shownView(activity.window.decorView, text); v != null }
        while (!v!!.hasOnClickListeners()) v = v!!.parent as View
        v!!.performClick()
    }

    /** The visible texts and hints on screen, in layout order. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView) {
                val t = v.text?.toString().orEmpty().ifEmpty { v.hint?.toString().orEmpty() }
                if (t.isNotBlank()) out.add(t.trim())
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Draws the activity's window into target/screenshots/[name].png (native graphics mode). */
    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Activities of a test stay registered on the process-wide bus, and each graphics mode has its own: every test
     * starts with a fresh one, as a new process has.
     */
    private fun freshEventBus() = ReflectionHelpers.setStaticField(EventBus::class.java, "defaultInstance", null)

    /** The backend replacement's live data, read and changed as its own admin pages would. */
    fun db(server: BackendServer): JsonObject {
        val st = BackendServer::class.java.getDeclaredField("st").apply { isAccessible = true }.get(server)
        return st.javaClass.getDeclaredField("db").apply { isAccessible = true }.get(st) as JsonObject
    }

    /** The next screen the app started; the main looper's clock moves on meanwhile (for delayed posts). */
    fun started(): Intent {
        var next: Intent? = null
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            next != null
        }
        return next!!
    }

    fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /** Lays [v] out 480 px wide (lists bind their rows on layout). */
    fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        v.layout(0, 0, 480, v.measuredHeight)
    }

    fun children(g: ViewGroup) = (0 until g.childCount).map(g::getChildAt)

    /** The row of [list] that shows [text] in its [textId] view. */
    fun row(list: RecyclerView, textId: Int, text: String): View {
        layout(list)
        return children(list).first { it.findViewById<TextView>(textId)?.text?.toString() == text }
    }

    fun textViews(v: View): List<TextView> =
        if (v is TextView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { textViews(g.getChildAt(it)) } }.orEmpty()

    /** Binds FileDownloader's service in this process (Robolectric binds no service by itself) and gives the storage room. */
    fun bindDownloader() {
        val app = RuntimeEnvironment.getApplication()
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 20, 1 shl 20)
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileDownloadService.SeparateProcessService::class.java), service.onBind(Intent()))
        // in one process a new service takes the snapshot flow: hand it back to the app's side, as at start
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
    }

    /** The H5 container's web view in [a], once it is there. */
    fun web(a: Activity): X5WebView {
        fun find(v: View): X5WebView? = v as? X5WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var w: X5WebView? = null
        waitUntil { w = find(a.window.decorView); w != null }
        return w!!
    }

    fun url(w: X5WebView): String = RecordingShadowWebView.lastUrl(w.view as WebView)

    /** The page the web view shows, fetched with the web view's cookies. */
    fun html(w: X5WebView): String {
        val c = URL(url(w)).openConnection() as HttpURLConnection
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url(w)))
        return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    fun links(w: X5WebView) = Regex("href=\"([^\"]*)\"").findAll(html(w)).map { it.groupValues[1].replace("&amp;", "&") }.toList()

    /** The page follows a link: the web view asks its client first, as a click would. */
    fun tap(w: X5WebView, href: String) = w.webViewClient.shouldOverrideUrlLoading(w, href)
}
