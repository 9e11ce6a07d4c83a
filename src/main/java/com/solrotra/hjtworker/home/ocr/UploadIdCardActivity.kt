/*
 * Lets the user photograph both sides of an identity card, sends each image to a remote ID-card
 * OCR endpoint and stores the recognised fields in OcrDataUtil before opening IdCardInfoActivity.
 * An access token is requested once in onInitView, and readIdCard needs it for every recognition
 * call. Photos go into a private "ocr" folder that onDestroy deletes. The commit button reads the
 * front first, then the back, and only moves on when both succeed. If an ID number is already
 * stored, only the back is read again.
 */
package com.solrotra.hjtworker.home.ocr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.utils.PermissionRequest
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.utils.ImageUtil
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.util.HttpUtil
import com.bumptech.glide.Glide
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.IdCard
import com.solrotra.hjtworker.util.Base64Utils
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.FileUtil
import com.solrotra.hjtworker.util.JsonData
import kotlinx.android.synthetic.main.activity_upload_idcard.*
import java.io.File
import java.net.URLEncoder
import kotlin.concurrent.thread

class UploadIdCardActivity : MyBaseActivity() {

    /**
     * Set asynchronously by initAccessTokenWithAkSk. It stays null until that call succeeds, and
     * is reset to null on error.
     */
    private var mAccessToken: AccessToken? = null
    /**
     * These two flags become true only after the camera returns RESULT_OK for that side. The
     * commit button checks them before any OCR request.
     */
    private var mHasFrontImage = false
    private var mHasBackImage = false
    /**
     * Parent folder for both captured sides. It is deleted with its contents in onDestroy.
     */
    private var mOcrFile: File? = null
    private var mFrontIdCardPath = ""
    private var mBackIdCardPath = ""

    override fun onInitView(savedInstanceState: Bundle?) {
        // mkdir returns false if the folder already exists, so reopening the screen is harmless.
        mOcrFile = File(application.filesDir.absolutePath + "/ocr")
        mOcrFile?.mkdir()

        initTitle()
        initAccessTokenWithAkSk()
        addListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing both halves here means a later visit does not reuse stale recognition results.
        FileUtil.deleteDirWithFile(mOcrFile)
        OcrDataUtil.clearFront()
        OcrDataUtil.clearBack()
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "上传身份证"
        setSupportActionBar(toolbar)

        immersionBar.titleBar(toolbar)
                .statusBarDarkFont(true, 0.2f)
                .init()
    }

    private fun addListener() {
        // 身份证正面
        layoutIdCard1.setOnClickListener {
            // A timestamped name gives each capture its own file, for example
            // front_1700000000000.jpg, so the previous photo is never overwritten.
            val idCardSidePath = File(mOcrFile, "front_${System.currentTimeMillis()}.jpg").absolutePath
            takePhoto("IDCardFront", idCardSidePath) {
                mFrontIdCardPath = idCardSidePath
                Glide.with(this).load(File(it)).into(ivIdcardFront)
                mHasFrontImage = true
                // Clearing the stored front data empties the ID number, so the next commit reads
                // the front again instead of only the back.
                OcrDataUtil.clearFront()
            }
        }

        // 身份证反面
        layoutIdCard2.setOnClickListener {
            val idCardSidePath = File(mOcrFile, "back_${System.currentTimeMillis()}.jpg").absolutePath
            takePhoto("IDCardBack", idCardSidePath) {
                mBackIdCardPath = idCardSidePath
                Glide.with(this).load(File(it)).into(ivIdcardBack)
                mHasBackImage = true
                // Only the back data is cleared here. A stored ID number survives, so the next
                // commit takes the shorter, back-only branch.
                OcrDataUtil.clearBack()
            }
        }

        // 识别结果
        btnCommit.setOnClickListener {
            // Both checks run before any network work, so a missing side shows a toast and never
            // opens the loading dialog.
            if (!mHasFrontImage) {
                toast("请先上传身份证正面照片")
                return@setOnClickListener
            }
            if (!mHasBackImage) {
                toast("请先上传身份证背面照片")
                return@setOnClickListener
            }
            // The two OCR calls are chained. The back is read only inside the front's success
            // callback, so a front failure stops before the second request.
            if (Checker.isEmpty(OcrDataUtil.idNumber)) {
                readIdCard(mFrontIdCardPath, "front") {
                    if (it != null) {
                        OcrDataUtil.name = it.name.trim()
                        OcrDataUtil.address = it.address.trim()
                        OcrDataUtil.idNumber = it.idNumber.trim()
                        OcrDataUtil.birthday = it.birthday.trim()
                        OcrDataUtil.gender = it.gender.trim()
                        OcrDataUtil.nation = it.ethnic.trim()
                        OcrDataUtil.photo = it.photo.trim()
                        OcrDataUtil.frontIdCardPath = mFrontIdCardPath.trim()
                        OcrDataUtil.backIdCardPath = mBackIdCardPath.trim()
                        // The back's fields are saved only if this second read succeeds. The front
                        // fields are already stored, so a retry goes through the else branch and
                        // reads just the back.
                        readIdCard(mBackIdCardPath, "back") { idCard ->
                            if (idCard != null) {
                                OcrDataUtil.signDate = idCard.signDate.trim()
                                OcrDataUtil.expiryDate = idCard.expiryDate.trim()
                                OcrDataUtil.issueAuthority = idCard.issueAuthority.trim()
                                // This screen closes with RESULT_OK only when the details screen
                                // reports RESULT_OK. Any other result leaves it open for new
                                // photos.
                                toActivityForResult(IdCardInfoActivity::class.java) { resultCode, data ->
                                    if (resultCode == Activity.RESULT_OK) {
                                        setResult(RESULT_OK)
                                        finish()
                                    }
                                }
                            } else {
                                toast("读取身份证背面信息失败，请重试")
                            }
                        }
                    } else {
                        toast("读取身份证正面信息失败，请重试")
                    }
                }
            } else {
                // Unlike the front branch, these values are stored without trim().
                readIdCard(mBackIdCardPath, "back") {
                    if (it != null) {
                        OcrDataUtil.signDate = it.signDate
                        OcrDataUtil.expiryDate = it.expiryDate
                        OcrDataUtil.issueAuthority = it.issueAuthority
                        OcrDataUtil.backIdCardPath = mBackIdCardPath.trim()
                        toActivityForResult(IdCardInfoActivity::class.java) { resultCode, data ->
                            if (resultCode == Activity.RESULT_OK) {
                                setResult(RESULT_OK)
                                finish()
                            }
                        }
                    } else {
                        toast("读取身份证背面信息失败，请重试")
                    }
                }
            }
        }
    }

    /**
     * The key pair comes from string resources. The SDK delivers the token later through the
     * listener, so a commit pressed before it arrives has no token to use.
     */
    private fun initAccessTokenWithAkSk() {
        val ak = resources.getString(R.string.baidu_ocr_ak)
        val sk = resources.getString(R.string.baidu_ocr_sk)
        OCR.getInstance(this).initAccessTokenWithAkSk(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken?) {
                if (result != null) {
                    mAccessToken = result
                    println("onResult -> $result")
                }
            }

            override fun onError(error: OCRError?) {
                println("onError -> $error")
                mAccessToken = null
            }
        }, applicationContext, ak, sk)
    }

    /**
     * Always calls back on the main thread with null on any failure: no token, a null response, no
     * words_result, or an exception. idCardSide picks which fields are parsed.
     */
    private fun readIdCard(filePath: String, idCardSide: String = "front", callback: ((IdCard?) -> Unit)?) {
        // The resized copy goes into the cache directory under a millisecond timestamp name. The
        // captured original is left unchanged.
        val tmpFile = File(cacheDir, System.currentTimeMillis().toString())
        ImageUtil.resize(filePath, tmpFile.absolutePath, 1280, 1280, 20)
        // Builds a form body such as id_card_side=back&detect_photo=true&image=…. The Base64 image
        // text is URL-encoded because Base64 can contain +, / and =.
        val param = "id_card_side=$idCardSide&detect_photo=true&" +
                "image=${URLEncoder.encode(Base64Utils.encode(FileUtil.readFileByBytes(tmpFile.absolutePath)), "utf-8")}"
        showLoadingDialog()
        // The HTTP post runs on a worker thread because Android rejects network calls on the main
        // thread.
        thread {
            val idCardApiUrl = "https://aip.baidubce.com/rest/2.0/ocr/v1/idcard"
            try {
                // If the token has not arrived yet, the !! throws. The catch below turns that into
                // a null callback, which shows the retry toast.
                val result = HttpUtil.post(idCardApiUrl, mAccessToken!!.accessToken, param)
                if (result == null) {
                    // View.post moves the dialog dismissal and callback back to the main thread,
                    // because they touch the UI.
                    btnCommit.post {
                        dismissLoadingDialog()
                        callback?.invoke(null)
                    }
                    return@thread
                }
                println("result -> $result")
                val idCardResult = JsonData.create(result)
                // A response without words_result is treated as a failed read.
                if (idCardResult.has("words_result")) {
                    val wordResult = idCardResult.optJson("words_result")
                    val idCard = IdCard()
                    if (idCardSide == "front") {
                        idCard.name = wordResult.optJson("姓名").optString("words")
                        idCard.ethnic = wordResult.optJson("民族").optString("words")
                        idCard.address = wordResult.optJson("住址").optString("words")
                        idCard.gender = wordResult.optJson("性别").optString("words")
                        idCard.birthday = wordResult.optJson("出生").optString("words")
                        idCard.idNumber = wordResult.optJson("公民身份号码").optString("words")
                        // The face photo is read from the top level of the response, not from
                        // words_result.
                        idCard.photo = idCardResult.optString("photo")
                    } else {
                        idCard.signDate = wordResult.optJson("签发日期").optString("words")
                        idCard.expiryDate = wordResult.optJson("失效日期").optString("words")
                        idCard.issueAuthority = wordResult.optJson("签发机关").optString("words")
                    }
                    btnCommit.post {
                        dismissLoadingDialog()
                        callback?.invoke(idCard)
                    }
                } else {
                    btnCommit.post {
                        dismissLoadingDialog()
                        callback?.invoke(null)
                    }
                }
            } catch (e: Exception) {
                println(e.toString())
                btnCommit.post {
                    dismissLoadingDialog()
                    callback?.invoke(null)
                }
            }
        }
    }

    /**
     * The callback receives the output path only after a successful capture. A denied permission
     * only shows a toast.
     */
    private fun takePhoto(contentType: String, idCardPicFilePath: String, callback: ((String) -> Unit)?) {
        // Runtime camera permission exists only from API 23 (M). Older versions grant it at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(object : PermissionRequest.PermissionRequestListener {
                override fun onGranted() {
                    toCameraActivity(contentType, idCardPicFilePath, callback)
                }

                override fun onDenied() {
                    toast("获取身份证照片需要打开相机权限")
                }

            }, Manifest.permission.CAMERA)
        } else {
            toCameraActivity(contentType, idCardPicFilePath, callback)
        }
    }

    private fun toCameraActivity(contentType: String, idCardPicFilePath: String, callback: ((String) -> Unit)?) {
        val intent = Intent()
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, idCardPicFilePath)
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, contentType)
        // If the camera is cancelled, the callback is not called, so the previous image and flags
        // stay as they were.
        toActivityForResult(CameraActivity::class.java, intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                callback?.invoke(idCardPicFilePath)
            }
        }
    }

    /**
     * Supplies the layout that the synthetic view references, such as btnCommit and toolbar, are
     * bound to.
     */
    override fun setLayoutId(): Int = R.layout.activity_upload_idcard
}
