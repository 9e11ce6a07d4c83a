package com.solrotra.hjtworker.home.agreement

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonObject
import com.liulishuo.filedownloader.services.FileDownloadService
import com.sensetime.liveness.silent.ui.camera.SenseCamera
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.TestSupport
import com.solrotra.hjtworker.home.ocr.UploadIdCardActivity
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.widget.webview.X5WebView
import com.baidu.ocr.ui.camera.CameraActivity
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
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.time.Duration
import java.net.URL

/** Jobs 48–52: contracts (list, detail, sign with face and signature, refuse, PDF from a page) and real-name verification. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgreementJobsTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestSupport.startBackend()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("baidu.ocr.host")
    }

    private fun contract(id: String): JsonObject {
        val st = BackendServer::class.java.getDeclaredField("st").apply { isAccessible = true }.get(server)
        val db = st.javaClass.getDeclaredField("db").apply { isAccessible = true }.get(st) as JsonObject
        return db.getAsJsonArray("contracts").map { it.asJsonObject }.first { it["contractId"].asString == id }
    }

    /** The next screen started; the main looper's clock moves on meanwhile (for delayed posts). */
    private fun started(): Intent {
        var next: Intent? = null
        TestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            next = shadowOf(app).nextStartedActivity
            next != null
        }
        return next!!
    }

    private fun toast(text: String) = TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun returnResult(to: Activity, request: Intent, from: Activity) =
        shadowOf(to).receiveResult(request, shadowOf(from).resultCode, shadowOf(from).resultIntent)

    private fun web(a: Activity): X5WebView {
        var w: X5WebView? = null
        TestSupport.waitUntil { w = a.findViewById<FrameLayout>(R.id.content_layout)!!.getChildAt(0) as? X5WebView; w != null }
        return w!!
    }

    private fun url(w: X5WebView): String = shadowOf(w.view as WebView).lastLoadedUrl

    /** The links of the page the web view shows, fetched with the web view's cookies. */
    private fun links(w: X5WebView): List<String> {
        val c = URL(url(w)).openConnection() as HttpURLConnection
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url(w)))
        val html = c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        return Regex("href=\"([^\"]*)\"").findAll(html).map { it.groupValues[1].replace("&amp;", "&") }.toList()
    }

    /** The page follows a link: the web view asks its client first, as a click would. */
    private fun tap(w: X5WebView, href: String) = w.webViewClient.shouldOverrideUrlLoading(w, href)

    private fun textViews(v: View): List<TextView> =
        if (v is TextView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { textViews(g.getChildAt(it)) } }.orEmpty()

    private fun click(dialog: Dialog, text: String) = textViews(dialog.window!!.decorView).first { it.text.toString() == text }.performClick()

    /** Binds FileDownloader's service in this process (Robolectric binds no service by itself) and gives the storage room. */
    private fun bindDownloader() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 20, 1 shl 20)
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileDownloadService.SeparateProcessService::class.java), service.onBind(Intent()))
    }

    /** Logs in, opens the home tab and taps "我的合同". */
    private fun openList(): AgreementListActivity {
        TestSupport.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        TestSupport.waitUntil { grid.adapter!!.itemCount > 0 && Constants.Cont.CHECK_FACE_SERVICE }
        while (shadowOf(app).nextStartedActivity != null) Unit
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        grid.layout(0, 0, 480, grid.measuredHeight)
        (0 until grid.childCount).map(grid::getChildAt).first { it.findViewById<TextView>(R.id.textFuncName)?.text == "我的合同" }.performClick()
        return TestSupport.launch(started()) as AgreementListActivity
    }

    /** Taps the [index]th contract of the list page; returns the request and the detail screen. */
    private fun openContract(list: AgreementListActivity, index: Int): Pair<Intent, AgreementDetailActivity> {
        tap(web(list), links(web(list))[index])
        val request = started()
        return request to TestSupport.launch(request) as AgreementDetailActivity
    }

    /** The face screen [request] opened from [from]: a face is shown to the camera, the result goes back. */
    private fun passFace(from: Activity, request: Intent) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val face = TestSupport.launch(request)
        TestSupport.waitUntil {
            val cam = SenseCamera::class.java.getDeclaredField("lastOpened").apply { isAccessible = true }.get(null) as SenseCamera?
            if (cam != null) {
                val w = cam.previewSize.width
                val h = cam.previewSize.height
                SenseCamera.feedFrame(ByteArray(w * h * 3 / 2) { i -> if (i >= w * h) 128.toByte() else if ((i % w / 8 + i / w / 8) % 2 == 0) 30 else 220.toByte() })
            }
            face.isFinishing
        }
        returnResult(from, request, face)
    }

    @Test
    fun contractListOpensTheContractPdfWithSignButtonsOnlyWhileToSign() {
        val list = openList()
        val w = web(list)
        assertTrue(url(w).endsWith("eContractList?from=app"))
        val links = links(w)
        assertEquals(2, links.size)

        tap(w, links[0].replace(Regex("&contractUrl=[^&]*"), ""))
        assertNull(shadowOf(app).nextStartedActivity)

        val (request, detail) = openContract(list, 0)
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(server.baseUrl() + "files/contract/ct1.pdf"), url(web(detail)))
        assertTrue(detail.findViewById<View>(R.id.btnSignContract).isShown)
        detail.finish()
        returnResult(list, request, detail)
        assertTrue(shadowOf(w.view as WebView).wasClearHistoryCalled())

        val (_, signed) = openContract(list, 1)
        assertFalse(signed.findViewById<View>(R.id.btnSignContract).isShown)
        assertFalse(signed.findViewById<View>(R.id.textRight).isShown)
    }



    @Test
    fun pdfOpenedFromAPageShowsAndTheContractCanBeRefusedThere() {
        bindDownloader()
        val list = openList()
        val w = web(list)
        tap(w, "bridge://app/native/openFile/go")
        assertEquals("获取文件地址失败", ShadowToast.getTextOfLatestToast())
        openContract(list, 0).second.finish()

        tap(w, "bridge://app/native/openFile/go?url=" + Uri.encode(server.baseUrl() + "files/contract/ct1.pdf"))
        val request = started()
        assertTrue(File(request.getStringExtra("filePath")!!).readText().startsWith("%PDF"))
        val pdf = TestSupport.launch(request)
        assertEquals("文件详情", pdf.findViewById<TextView>(R.id.textCenterTitle).text)
        pdf.findViewById<View>(R.id.textRight).performClick()
        click(ShadowDialog.getLatestDialog(), "确认拒签")
        toast("拒签成功")
        assertEquals("4", contract("ct1")["status"].asString)
    }

    /** Takes a picture of [card] (a card the backend printed) through the OCR camera screen opened by [slot]. */
    private fun photo(upload: Activity, slot: Int, card: String) {
        upload.findViewById<View>(slot).performClick()
        val request = started()
        val camera = TestSupport.launch(request) as CameraActivity
        camera.savePicture(URL(server.baseUrl() + "files/idcard/$card.png").readBytes())
        returnResult(upload, request, camera)
    }

}
