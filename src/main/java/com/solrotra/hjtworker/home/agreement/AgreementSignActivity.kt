/*
 * Landscape signing screen: the user draws on a SignatureView, and Confirm saves the drawing as an
 * image in AgreementUtil.Cont.SIGN_IMG_PATH under the shared fileName, returns
 * RESULT_AGREEMENT_SIGN to the caller and closes. The clean button erases the drawing so the user
 * can sign again.
 */
package com.solrotra.hjtworker.home.agreement

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.widget.SignatureView

/**签署劳务合同 横屏签名*/
class AgreementSignActivity : MyBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initClick()
        // Swipe-back is switched off for this screen.
        setSwipeBackEnable(false)
    }

    private fun initClick() {

        // 重新签名
        findViewById<TextView>(R.id.textClean).setOnClickListener {
            findViewById<SignatureView>(R.id.signatureView).clear()
        }

        // 确认
        findViewById<TextView>(R.id.textConfirm).setOnClickListener {

            // With no signature, Confirm only shows a toast, so no file is written and no result
            // is set.
            if (!findViewById<SignatureView>(R.id.signatureView).isSign) {
                toast("没有检测到签名，请签名后再确认")
                return@setOnClickListener
            }

            showLoadingDialog()
            // Each confirm writes the same name into the shared companion, so readers of
            // AgreementUtil.Cont find the image at SIGN_IMG_PATH + fileName.
            AgreementUtil.Cont.fileName = "temp_photo_sign.png"

            // 生成图片保存到本地
            findViewById<SignatureView>(R.id.signatureView).save(AgreementUtil.Cont.SIGN_IMG_PATH, AgreementUtil.Cont.fileName)
            // The one-second pause comes before setResult, so the caller is told only after the
            // save call and the wait.
            Thread.sleep(1000)  // 等待图片生成成功

            // The result code alone signals success; no data intent is attached.
            setResult(ConstantsActivity.RESULT_AGREEMENT_SIGN)
            dismissLoadingDialog()
            finish()
        }
    }


    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar))
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun setLayoutId() = R.layout.activity_gjt_sign_agreement
}
