/*
 * Shows the identity card data that OCR stored in the shared OcrDataUtil object, lets the user
 * edit the worker name, and then runs a chain of checks before face verification. When Commit is
 * pressed, the name and ID number are first checked by the server. After that, every front and
 * back field is checked locally, and the ID number must match the remembered login user name. Only
 * then is camera permission requested. A face capture screen follows, then a server face
 * comparison, then a result page. Results pass between these screens through the static fields of
 * OcrDataUtil and FaceSwitchUtil rather than through intent extras.
 */
package com.solrotra.hjtworker.home.ocr

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.allen.library.SuperTextView
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.ImageHandle
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.ScanType
import com.solrotra.hjtworker.util.UIUtil

class IdCardInfoActivity : MyBaseActivity() {


    override fun setLayoutId() = R.layout.activity_idcard_info

    /**
     * The views are styled before showOcrData fills them, and listeners are attached last, once
     * the fields hold data.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initView()
        showOcrData()
        addListener()
    }


    private fun initTitle() {
        // The toolbar title is blanked so that only the centered TextView shows the page title.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = "身份证照片"
        setSupportActionBar(findViewById(R.id.toolbar))
        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar))
                .statusBarDarkFont(true, 0.2f).init()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvWorkerName)
                .typeface = Typeface.DEFAULT_BOLD
        findViewById<SuperTextView>(R.id.stvIdNum).leftTextView
                .typeface = Typeface.DEFAULT_BOLD
        findViewById<SuperTextView>(R.id.stvGender).leftTextView
                .typeface = Typeface.DEFAULT_BOLD
        findViewById<SuperTextView>(R.id.stvNation).leftTextView
                .typeface = Typeface.DEFAULT_BOLD
        findViewById<SuperTextView>(R.id.stvBirth).leftTextView
                .typeface = Typeface.DEFAULT_BOLD
        findViewById<SuperTextView>(R.id.stvAddress).leftTextView
                .typeface = Typeface.DEFAULT_BOLD
        findViewById<SuperTextView>(R.id.stvAddress).rightTextView
                .gravity = Gravity.END
        // The avatar corners are clipped with a radius of 3dp, converted to pixels using the
        // application context.
        UIUtil.setClipViewCornerRadius(findViewById<ImageView>(R.id.ivAvatar),
                ImageHandle.dp2px(App.app, 3f))
    }

    /**
     * 从身份证正面里面获取数据
     */
    private fun showOcrData() {
        findViewById<EditText>(R.id.etWorkerName).setText(OcrDataUtil.name)
        findViewById<SuperTextView>(R.id.stvAddress).setRightString(OcrDataUtil.address)
        findViewById<SuperTextView>(R.id.stvIdNum).setRightString(OcrDataUtil.idNumber)
        // The OCR birthday string is parsed to a date and then formatted with the pattern
        // yyyy年MM月dd日 for display.
        findViewById<SuperTextView>(R.id.stvBirth).setRightString(DateUtil.toString(DateUtil.toDate(OcrDataUtil.birthday), "yyyy年MM月dd日"))
        findViewById<SuperTextView>(R.id.stvGender).setRightString(OcrDataUtil.gender)
        findViewById<SuperTextView>(R.id.stvNation).setRightString(OcrDataUtil.nation)
        findViewById<ImageView>(R.id.ivAvatar).setImageBitmap(OcrDataUtil.photoBitmap())
    }

    private fun addListener() {
        findViewById<TextView>(R.id.btnBack)
                .setOnClickListener {
                    finish()
                }

        findViewById<TextView>(R.id.btnCommit)
                .setOnClickListener {
                    //校验OK再进入
                    val workerName = findViewById<EditText>(R.id.etWorkerName).text.toString().trim()
                    // The local field checks below run only inside the callback, after the server
                    // accepts the ID number and name. That callback has already written the edited
                    // name into OcrDataUtil.name, so the name check tests the value that was sent
                    // to the server.
                    this.checkWorkerInfo(OcrDataUtil.idNumber, workerName) {
                        if (Checker.isEmpty(OcrDataUtil.idNumber)) {
                            toast("身份证信息错误，请重新上传身份证正面照片")
                            return@checkWorkerInfo
                        }
                        if (Checker.isEmpty(OcrDataUtil.name)) {
                            toast("身份证信息错误，请重新上传身份证正面照片")
                            return@checkWorkerInfo
                        }
                        if (Checker.isEmpty(OcrDataUtil.nation)) {
                            toast("身份证信息错误，请重新上传身份证正面照片")
                            return@checkWorkerInfo
                        }
                        if (Checker.isEmpty(OcrDataUtil.gender)) {
                            toast("身份证信息错误，请重新上传身份证正面照片")
                            return@checkWorkerInfo
                        }
                        if (Checker.isEmpty(OcrDataUtil.address)) {
                            toast("身份证信息错误，请重新上传身份证正面照片")
                            return@checkWorkerInfo
                        }
                        if (Checker.isEmpty(OcrDataUtil.photo)) {
                            toast("身份证信息错误，请重新上传身份证正面照片")
                            return@checkWorkerInfo
                        }
                        if (Checker.isEmpty(OcrDataUtil.birthday)) {
                            toast("身份证信息错误，请重新上传身份证正面照片")
                            return@checkWorkerInfo
                        }
                        // The issuing authority, expiry date and sign date come from the back of
                        // the card, so these checks ask for the back photo again.
                        if (Checker.isEmpty(OcrDataUtil.issueAuthority)) {
                            toast("身份证信息错误，请重新上传身份证反面照片")
                            return@checkWorkerInfo
                        }
                        if (Checker.isEmpty(OcrDataUtil.expiryDate)) {
                            toast("身份证信息错误，请重新上传身份证反面照片")
                            return@checkWorkerInfo
                        }
                        if (Checker.isEmpty(OcrDataUtil.signDate)) {
                            toast("身份证信息错误，请重新上传身份证反面照片")
                            return@checkWorkerInfo
                        }

                        //判断身份证号是否与当前登录账号一致
                        val userName = LoginUtil.getHistoryUserName(this)
                        // The OCR ID number must exactly equal the user name stored by LoginUtil.
                        // If it does not, the flow stops here.
                        if (OcrDataUtil.idNumber != userName) {
                            toast("身份证号与当前登录信息不一致，请重新识别")
                            return@checkWorkerInfo
                        }

                        // Face capture starts only when the permission callback reports 1. Any
                        // other value ends the flow silently.
                        requestCamera {
                            //申请权限成功
                            if (it == 1) {
                                this.toFaceCheckActivity()
                            }
                        }
                    }
                }
    }

    /**
     * 判断用户输入的身份证号 和工人姓名是否合法
     */
    private fun checkWorkerInfo(idNum: String, workerName: String, callback: (() -> Unit)?) {

        // These empty checks run before any network call. Each one shows a toast and returns
        // without invoking the callback.
        if (Checker.isEmpty(idNum)) {
            toast("身份证号不能为空")
            return
        }
        if (Checker.isEmpty(workerName)) {
            toast("工人姓名不能为空")
            return
        }

        val options = HashMap<String, String>()
        options["idNum"] = idNum
        options["workerName"] = workerName
        NetWorkUtil.create()
                .checkWorkerInfo(options)
                .call({
                    // Only a data value of exactly true counts as success. Both false and null
                    // show the server message, and the callback is skipped.
                    if (it.data == true) {
                        OcrDataUtil.name = workerName
                        callback?.invoke()
                    } else {
                        toast(it.message)
                    }
                }, { toast(it.message) })

    }

    /**
     * 跳转至 人脸识别页面
     */
    private fun toFaceCheckActivity() {
        val intent = Intent()
        // The shared capture image is cleared before launching, so an image left over from an
        // earlier capture is never compared.
        FaceSwitchUtil.captureImage = null
        intent.putExtra("type", ScanType.TYPE_CAPTURE_FACE)
        // The capture screen is the activity stored in FaceSwitchUtil.faceType. When it returns
        // RESULT_OK and has set captureImage, that image is compared with the OCR photo string and
        // the ID number.
        toActivityForResult(FaceSwitchUtil.faceType, intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                FaceSwitchUtil.captureImage?.let {
                    faceCompare(it, OcrDataUtil.photo, OcrDataUtil.idNumber)
                }
            }
        }
    }


    /**
     * 比对人脸
     */
    private fun faceCompare(capturePhoto: Bitmap, referPhoto: String, idNum: String) {

        // Both the success path and the failure path dismiss this dialog before moving on.
        showLoadingDialog()

        val options = HashMap<String, String>()
        // The captured bitmap is encoded to Base64. The reference photo is already a string from
        // OCR and is sent as it is.
        val sourcePhoto = ImageHandle.bitmapToBase64(capturePhoto)
        options["sourcePhoto"] = sourcePhoto
        options["referPhoto"] = referPhoto
        options["idNum"] = idNum

        NetWorkUtil.create()
                .faceMatching(options)
                .call({
                    dismissLoadingDialog()
                    // A match is decided only by whether the response data is non-empty.
                    toCompareResultActivity(capturePhoto, Checker.isNotEmpty(it.data))
                }, {
                    dismissLoadingDialog()
                    // Error code 40012 still opens the result page, reporting a failed match.
                    // Every other error only shows a toast and stays on this page.
                    if (it.code == 40012) {
                        toCompareResultActivity(capturePhoto, false)
                    } else {
                        toast(it.message)
                    }
                })
    }

    private fun toCompareResultActivity(capturePhoto: Bitmap, result: Boolean) {
        try {
            // The result page reads the photo and the match outcome from these shared fields, so
            // they must be set before it is launched.
            OcrDataUtil.capturePhoto = capturePhoto
            OcrDataUtil.result = result
            // When the result page returns RESULT_OK, this page passes RESULT_OK to its own caller
            // and closes, ending the whole flow.
            toActivityForResult(FaceCompareResultActivity::class.java) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while launching is only printed to standard output, and no
            // error is shown to the user.
            println(e.toString())
        }
    }
}
