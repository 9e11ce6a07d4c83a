/*
 * Drives the contract and real-name verification screens against a local backend. Contract tests
 * start from the home grid's 我的合同 tile, which opens a web list. Each link tapped on that page
 * starts a native detail screen. Face checks, signatures, refusals and PDF opening then run on
 * that screen. Results come back through the requesting screen, and the backend's stored contract
 * data is read to confirm each change. Each screen started by the app is taken from the shadow
 * application's queue with `started()` and launched by hand, and its result is handed back with
 * the request intent that opened it.
 */
package com.solrotra.hjtworker.home.agreement

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonObject
import com.liulishuo.filedownloader.FileDownloader
import com.sensetime.liveness.silent.ui.camera.SenseCamera
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.TestSupport
import com.solrotra.hjtworker.TestSupport.bindDownloader
import com.solrotra.hjtworker.TestSupport.links
import com.solrotra.hjtworker.TestSupport.started
import com.solrotra.hjtworker.TestSupport.tap
import com.solrotra.hjtworker.TestSupport.textViews
import com.solrotra.hjtworker.TestSupport.toast
import com.solrotra.hjtworker.TestSupport.url
import com.solrotra.hjtworker.TestSupport.web
import com.solrotra.hjtworker.home.ocr.UploadIdCardActivity
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Jobs 48–52: contracts (list, detail, sign with face and signature, refuse, PDF from a page) and real-name verification. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgreementJobsTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A fresh backend for each test, so each contract starts from its seed status.
        server = TestSupport.startBackend()
    }

    @After
    fun tearDown() {
        TestSupport.stopBackend(server)
        // FileDownloader is process-wide: the next test binds its own service
        if (FileDownloader.getImpl().isServiceConnected) FileDownloader.getImpl().unBindService()
        // Removes the OCR host that the real-name test points at the backend.
        System.clearProperty("baidu.ocr.host")
    }

    private fun contract(id: String): JsonObject {
        val db = TestSupport.db(server)
        // Reads the backend's current data, so status changes made by the screens are visible. It
        // throws if no contract has that id.
        return db.getAsJsonArray("contracts").map { it.asJsonObject }.first { it["contractId"].asString == id }
    }

    /**
     * The request intent has to be the one the screen was started with, so the shadow can match
     * the request code.
     */
    private fun returnResult(to: Activity, request: Intent, from: Activity) =
        shadowOf(to).receiveResult(request, shadowOf(from).resultCode, shadowOf(from).resultIntent)

    /**
     * Clicks the first text view in the dialog whose whole text equals `text`, and throws if there
     * is none.
     */
    private fun click(dialog: Dialog, text: String) = textViews(dialog.window!!.decorView).first { it.text.toString() == text }.performClick()

    /** Logs in, opens the home tab and taps "我的合同". */
    private fun openList(): AgreementListActivity {
        TestSupport.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The grid's items and the face-service flag both load asynchronously, and the signing
        // flow depends on the flag.
        TestSupport.waitUntil { grid.adapter!!.itemCount > 0 && Constants.Cont.CHECK_FACE_SERVICE }
        // Empties the queue of screens the main screen started at launch, so that `started()`
        // below returns the one opened by the tile tap.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // Measures at 480 px wide with unbounded height, so the RecyclerView lays out every item,
        // not only those on one screen, and the tile can be found among its children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        grid.layout(0, 0, 480, grid.measuredHeight)
        (0 until grid.childCount).map(grid::getChildAt).first { it.findViewById<TextView>(R.id.textFuncName)?.text == "我的合同" }.performClick()
        return TestSupport.launch(started()) as AgreementListActivity
    }

    /** Taps the [index]th contract of the list page; returns the request and the detail screen. */
    private fun openContract(list: AgreementListActivity, index: Int): Pair<Intent, AgreementDetailActivity> {
        // Taps the `index`-th link of the list page, in page order.
        tap(web(list), links(web(list))[index])
        val request = started()
        return request to TestSupport.launch(request) as AgreementDetailActivity
    }

    /** The face screen [request] opened from [from]: a face is shown to the camera, the result goes back. */
    private fun passFace(from: Activity, request: Intent) {
        // The face screen checks these permissions before it opens the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val face = TestSupport.launch(request)
        TestSupport.waitUntil {
            // Reads the camera the face screen opened most recently, through a private static
            // field. Frames are fed only once it exists, and are sized to its preview.
            val cam = SenseCamera::class.java.getDeclaredField("lastOpened").apply { isAccessible = true }.get(null) as SenseCamera?
            if (cam != null) {
                val w = cam.previewSize.width
                val h = cam.previewSize.height
                // Luma forms an 8×8-pixel checkerboard of 30 and 220, and chroma stays at a
                // neutral 128. A 640-wide preview gives 80 blocks per row.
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

        // The same link without its contractUrl parameter must open nothing.
        tap(w, links[0].replace(Regex("&contractUrl=[^&]*"), ""))
        assertNull(shadowOf(app).nextStartedActivity)

        val (request, detail) = openContract(list, 0)
        // The detail shows the PDF through the bundled pdf.js viewer, with the contract file's URL
        // encoded as the `file` parameter.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(server.baseUrl() + "files/contract/ct1.pdf"), url(web(detail)))
        assertTrue(detail.findViewById<View>(R.id.btnSignContract).isShown)
        detail.finish()
        returnResult(list, request, detail)
        // Coming back from a detail clears the list page's history.
        assertTrue(shadowOf(w.view as WebView).wasClearHistoryCalled())

        // The second contract is already signed, so neither sign nor refuse is offered.
        val (_, signed) = openContract(list, 1)
        assertFalse(signed.findViewById<View>(R.id.btnSignContract).isShown)
        assertFalse(signed.findViewById<View>(R.id.textRight).isShown)
    }

    @Test
    fun signingChecksTheFaceThenTakesTheSignatureAndShowsTheSignedContract() {
        val (_, detail) = openContract(openList(), 0)
        detail.findViewById<View>(R.id.btnSignContract).performClick()
        val face = started()
        // The face screen is started with this type extra for contract signing.
        assertEquals("0005", face.getStringExtra("type"))
        passFace(detail, face)

        val request = started()
        val sign = TestSupport.launch(request)
        // The signature pad forces landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sign.requestedOrientation)
        sign.findViewById<View>(R.id.textConfirm).performClick()
        assertEquals("没有检测到签名，请签名后再确认", ShadowToast.getTextOfLatestToast())
        val pad = sign.findViewById<View>(R.id.signatureView)
        val t = SystemClock.uptimeMillis()
        // One diagonal stroke from (10,5) to (150,75), because y is x/2. The empty check that came
        // before it rejects a confirm with no stroke.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 150f)
            .forEach { (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x / 2, 0)) }
        sign.findViewById<View>(R.id.textConfirm).performClick()
        assertEquals(ConstantsActivity.RESULT_AGREEMENT_SIGN, shadowOf(sign).resultCode)
        // Only once the signature's result reaches the detail does the signing request go to the
        // backend.
        returnResult(detail, request, sign)

        toast("签署成功")
        // The backend now stores the contract as signed, together with its signature image.
        assertEquals("2", contract("ct1")["status"].asString)
        assertTrue(contract("ct1").has("signImg"))
        TestSupport.waitUntil { !detail.findViewById<View>(R.id.btnSignContract).isShown }
    }

    @Test
    fun refusingAsksFirstAndCancellingTheFaceCheckClosesTheContract() {
        val list = openList()
        val (_, first) = openContract(list, 0)
        first.findViewById<View>(R.id.btnSignContract).performClick()
        // Cancelling the face check closes the contract instead of staying on it.
        shadowOf(first).receiveResult(started(), Activity.RESULT_CANCELED, null)
        assertTrue(first.isFinishing)

        val (_, detail) = openContract(list, 0)
        detail.findViewById<View>(R.id.textRight).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The refusal dialog greets the user by masked name.
        assertTrue(textViews(dialog.window!!.decorView).any { it.text.startsWith("*三，您好！") })
        click(dialog, "确认拒签")
        toast("拒签成功")
        // The detail returns this result code, which is what lets the list page refresh.
        assertEquals(ConstantsActivity.RESULT_AGREEMENT_DETAIL, shadowOf(detail).resultCode)
        assertTrue(detail.isFinishing)
        assertEquals("4", contract("ct1")["status"].asString)
    }

    @Test
    fun pdfOpenedFromAPageShowsAndTheContractCanBeRefusedThere() {
        bindDownloader()
        val list = openList()
        val w = web(list)
        // An openFile bridge call with no url parameter shows a toast and opens nothing.
        tap(w, "bridge://app/native/openFile/go")
        assertEquals("获取文件地址失败", ShadowToast.getTextOfLatestToast())
        // Opens the first contract and finishes its detail right away.
        openContract(list, 0).second.finish()

        tap(w, "bridge://app/native/openFile/go?url=" + Uri.encode(server.baseUrl() + "files/contract/ct1.pdf"))
        val request = started()
        // The file is downloaded before the viewer opens, and its first bytes must be the PDF
        // header.
        assertTrue(File(request.getStringExtra("filePath")!!).readText().startsWith("%PDF"))
        val pdf = TestSupport.launch(request)
        assertEquals("文件详情", pdf.findViewById<TextView>(R.id.textCenterTitle).text)
        // The right-hand action of the file screen offers refusal, as the contract detail does.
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
        // Hands the camera screen the bytes of a card image that the backend serves, as if the
        // camera had taken that photo.
        camera.savePicture(URL(server.baseUrl() + "files/idcard/$card.png").readBytes())
        returnResult(upload, request, camera)
    }

    @Test
    fun realNameReadsTheCardPhotosComparesTheFaceAndUploadsThem() {
        // Points OCR requests at the backend, which answers them for the card images it serves.
        System.setProperty("baidu.ocr.host", server.baseUrl())
        TestSupport.login("450103198805052345", "def12345")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val upload = Robolectric.buildActivity(UploadIdCardActivity::class.java).setup().get()
        val commit = upload.findViewById<View>(R.id.btnCommit)
        // Commit checks the front photo first and then the back photo, and a toast names the one
        // that is missing.
        commit.performClick()
        assertEquals("请先上传身份证正面照片", ShadowToast.getTextOfLatestToast())
        photo(upload, R.id.layoutIdCard1, "u2-front")
        commit.performClick()
        assertEquals("请先上传身份证背面照片", ShadowToast.getTextOfLatestToast())
        // A front image in the back slot fails the back-side read once commit is pressed.
        photo(upload, R.id.layoutIdCard2, "u2-front")
        commit.performClick()
        toast("读取身份证背面信息失败，请重试")
        photo(upload, R.id.layoutIdCard2, "u2-back")
        commit.performClick()

        val infoRequest = started()
        val info = TestSupport.launch(infoRequest)
        val shown = TestSupport.texts(info)
        // The info screen shows what OCR read from the card.
        assertTrue(shown.containsAll(listOf("李四", "450103198805052345", "1988年05月05日", "壮")))
        info.findViewById<View>(R.id.btnCommit).performClick()
        val face = started()
        // The face screen is started with this type extra for real-name verification.
        assertEquals("9999", face.getStringExtra("type"))
        passFace(info, face)

        val resultRequest = started()
        val result = TestSupport.launch(resultRequest)
        // The result screen reports a passed face comparison, and committing there uploads the
        // photos and finishes it.
        assertTrue(TestSupport.texts(result).contains("人证对比通过"))
        result.findViewById<View>(R.id.btnCommit).performClick()
        TestSupport.waitUntil { result.isFinishing }
        // The results go back up the chain, and the upload screen ends with RESULT_OK.
        returnResult(info, resultRequest, result)
        returnResult(upload, infoRequest, info)
        assertEquals(Activity.RESULT_OK, shadowOf(upload).resultCode)
        assertTrue(upload.isFinishing)
    }
}
