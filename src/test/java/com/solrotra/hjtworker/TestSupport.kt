package com.solrotra.hjtworker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.StringUtil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/** Test helpers: the backend replacement, waiting on the main looper, screens and their texts. */
object TestSupport {

    /** Starts the backend replacement on a free port and points the app's API and H5 hosts at it. */
    fun startBackend(): BackendServer {
        val server = BackendServer.start(0)
        Constants.BASE_HOST_NEW = server.baseUrl()
        Constants.BASE_WEB_HOST_NEW = server.baseUrl() + "worker-app-h5/"
        return server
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
}
