/*
 * Shows the outcome of a face-versus-ID-card comparison whose data sits in the shared OcrDataUtil
 * object, which must be filled before this screen starts. onInitView sets up the toolbar, rounds
 * the two image views, shows the captured face and the card photo with pass or fail styling, then
 * wires the commit button. On a pass, commit sends the OCR fields through updateUserAuth. Success
 * returns RESULT_OK and closes the screen, and failure shows a toast. On a fail, commit only
 * closes the screen without setting a result.
 */
package com.solrotra.hjtworker.home.ocr

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle

import com.android.framework.extension.toast
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.ImageHandle
import com.solrotra.hjtworker.util.UIUtil

import kotlinx.android.synthetic.main.activity_face_compare_result.*

/**
 * 人证对比识结果
 */
class FaceCompareResultActivity : MyBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_face_compare_result
    }

    // Views are prepared before the data is shown, and the listener is attached last.
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initView()
        showOcrData()
        addListener()
    }

    private fun initTitle() {
        // The toolbar's own title is blanked so that only the centred textCenterTitle text shows.
        toolbar.title = ""
        textCenterTitle.text = "人证对比"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar)
            .statusBarDarkFont(true, 0.2F)
            .init()
    }

    private fun addListener() {
        btnCommit.setOnClickListener {
            // result is read at click time, so it reflects OcrDataUtil when the button is pressed.
            if (OcrDataUtil.result) {
                updateUserAuth()
            } else {
                finish()
            }
        }
    }

    private fun updateUserAuth() {
        // The loading dialog opens before the images are encoded, and both callbacks below dismiss
        // it.
        showLoadingDialog()
        val map = HashMap<String, Any>()

        val idCardPhoto = ImageHandle.bitmapFileToBase64(OcrDataUtil.frontIdCardPath)
        map.put("idCardPhoto", idCardPhoto)

        val idCardContraryPhoto = ImageHandle.bitmapFileToBase64(OcrDataUtil.backIdCardPath)
        map.put("idCardContraryPhoto", idCardContraryPhoto)

        // photo is put in the map as stored, while the other three images are converted to Base64
        // here.
        val faceImage = OcrDataUtil.photo
        map.put("faceImage", faceImage)

        val facePhoto = ImageHandle.bitmapToBase64(OcrDataUtil.capturePhoto)
        map.put("facePhoto", facePhoto)

        map.put("workerName", OcrDataUtil.name)

        map.put("nation", OcrDataUtil.nation)

        // The birthday text is parsed and reformatted to "yyyy-MM-dd HH:mm:ss" for the request.
        val birthDay = DateUtil.toDate(OcrDataUtil.birthday)
        val birthdayStr = DateUtil.toString(birthDay, "yyyy-MM-dd HH:mm:ss")
        map.put("birthday", birthdayStr)

        map.put("address", OcrDataUtil.address)

        // Only the exact string "男" maps to 0. Any other value, including null, maps to 1.
        map.put("sex", if (OcrDataUtil.gender == "男") 0 else 1)

        map.put("idNum", OcrDataUtil.idNumber)

        map.put("expiryDate", OcrDataUtil.expiryDate)

        // The issuingDate key carries OcrDataUtil.signDate.
        map.put("issuingDate", OcrDataUtil.signDate)

        map.put("issuingAuthority", OcrDataUtil.issueAuthority)

        call(NetWorkUtil.create().updateUserAuth(map), {
            dismissLoadingDialog()
            // RESULT_OK lets the caller detect success. On failure the screen stays open so commit
            // can be pressed again.
            setResult(Activity.RESULT_OK)
            finish()
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })
    }

    private fun initView() {
        // The 3dp radius is converted to pixels before clipping.
        UIUtil.setClipViewCornerRadius(ivAvatarFaceCapture, ImageHandle.dp2px(App.app, 3f))
        UIUtil.setClipViewCornerRadius(ivAvatarIdCard, ImageHandle.dp2px(App.app, 3f))
    }

    @SuppressLint("SetTextI18n")
    private fun showOcrData() {
        val result = OcrDataUtil.result
        ivAvatarFaceCapture.setImageBitmap(OcrDataUtil.capturePhoto)
        ivAvatarIdCard.setImageBitmap(OcrDataUtil.photoBitmap())

        // A pass gets green text and the pass icon, and a fail gets red text and the fail icon.
        if (result) {
            tvCompareResult.text = "人证对比通过"
            tvCompareResult.setTextColor(Color.parseColor("#58ccc2"))
            ivCompareResult.setImageResource(R.mipmap.grd_ico_rzbdtg)
        } else if (!result) {
            tvCompareResult.text = "人证对比未通过"
            tvCompareResult.setTextColor(Color.parseColor("#ff3b30"))
            ivCompareResult.setImageResource(R.mipmap.grd_ico_rzbdwtg)
        }
    }
}
