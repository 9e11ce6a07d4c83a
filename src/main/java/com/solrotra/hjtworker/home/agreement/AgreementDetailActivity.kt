/*
 * Shows a contract PDF through the bundled pdf.js viewer and lets the worker sign or refuse it,
 * reading and writing all contract data through the shared fields of Cont. The sign button and the
 * refuse text are visible only while the contract waits for the worker's signature. Signing may
 * first pass face verification, then AgreementSignActivity, and ends in updateAgreement, which
 * submits the result. On success it updates Cont and posts a sticky SIGN_CONTRACT_SUCCEED event,
 * which this activity receives to rebuild its view. Refusing goes through a confirmation dialog,
 * then the same network call, and closes with RESULT_AGREEMENT_DETAIL.
 */
package com.solrotra.hjtworker.home.agreement

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.home.agreement.AgreementUtil.Cont
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.GlideImageLoadUtil
import com.solrotra.hjtworker.util.ImageHandle
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.ScanType
import com.solrotra.hjtworker.widget.dialog.NormalDialog

import org.greenrobot.eventbus.EventBus

class AgreementDetailActivity : BaseWebViewActivity() {
    //标题布局中控件
    private var btnClose: ImageButton?= null
    private var textRight: TextView?= null
    private var textTitle: TextView?= null

    override fun enableEventBus(): Boolean {
        return true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps onEventBusEvent active for the
        // whole life of the screen, including the event this screen posts itself after signing.
        registerEventBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    /**
     * Returns true only for SIGN_CONTRACT_SUCCEED. Re-running initWebView picks up the status and
     * PDF URL that updateAgreement just stored, so the sign controls hide and the signed file is
     * shown.
     */
    override fun onEventBusEvent(msg: MessageEvent): Boolean {
        when (msg.code) {
            EventCode.SIGN_CONTRACT_SUCCEED ->{
                initWebView()
                return true
            }
        }
        return false
    }

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_h5_agreement_detail, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)

        initTitleView()
    }

    private fun initTitleView(){
        btnClose = mTitleView?.findViewById(R.id.btnClose)
        textRight = mTitleView?.findViewById(R.id.textRight)
        textTitle = mTitleView?.findViewById(R.id.textTitle)

        btnClose?.setOnClickListener {
            goBack()
        }

        textRight?.setOnClickListener {
            showRefuseDialog()
        }
    }

    override fun onCreateWebView() {
        // The listener is attached once here, so initWebView can run again later without adding it
        // twice.
        findViewById<TextView>(R.id.btnSignContract).setOnClickListener {
            onSignAgreementClick()
        }
        initWebView()
    }

    /**
     * Example: while contractStatus equals STATUS_TO_BE_SIGNED_BY_WORKER, both the sign button and
     * the refuse text show. After a successful signing the stored status differs, so both are
     * hidden.
     */
    private fun setViewByStatus(){
        if (Cont.STATUS_TO_BE_SIGNED_BY_WORKER == Cont.contractStatus) {
            findViewById<TextView>(R.id.btnSignContract).visibility = View.VISIBLE
            textRight?.visibility = View.VISIBLE
        } else{
            findViewById<TextView>(R.id.btnSignContract).visibility = View.GONE
            textRight?.visibility = View.GONE
        }
    }

    private fun initWebView() {
        setViewByStatus()

        mWebView.settings!!.setJavaScriptCanOpenWindowsAutomatically(false) //js新建窗口
        mWebView.settings!!.setSupportZoom(true) //启动可以缩放
        mWebView.settings!!.setBuiltInZoomControls(true) //设置页面可以缩放，无论该页面否支持缩放，在里面调用 getSettings().setBuiltInZoomControls(true) 就可以启动缩放功能
        mWebView.settings!!.setDisplayZoomControls(false) //不显示缩放控件
        mWebView.settings!!.setAllowFileAccess(true)
        mWebView.settings!!.setAllowFileAccessFromFileURLs(true)
        mWebView.settings!!.setAllowUniversalAccessFromFileURLs(true)

        // Uri.encode turns characters such as "?", "&" and "/" in the contract URL into escapes,
        // so the whole URL stays a single value of the viewer's file parameter. When the host
        // check fails, nothing is loaded.
        if (isAppHost(Cont.pdfUrl)) { //只预览应用自己主机上的合同
            mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=${Uri.encode(Cont.pdfUrl)}")
        }
    }

    private fun showRefuseDialog(){
        NormalDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("*${LoginUtil.getUserInfo()?.name?.substring(1)}，您好！签署电子合同是切实保障您个人权益的有效途径。如果您放弃签署可能会影响到您工资的正常发放，请问您确认要拒签此合同吗？")
                .setNegativeButton("取消",DialogInterface.OnClickListener{dialog, which ->
                    dialog?.dismiss()
                })
                .setPositiveButton("确认拒签",DialogInterface.OnClickListener{dialog, which ->
                    dialog?.dismiss()
                    // Called without an argument, so signType takes its default,
                    // SIGN_TYPE_REFUSED.
                    updateAgreement()
                })
                .create()
                .show()
    }

    private fun onSignAgreementClick(){
        // With face checking on, the activity chosen by FaceSwitchUtil.faceType runs first with
        // the sign-agreement scan type, and any result but RESULT_OK closes this screen. In both
        // branches only RESULT_AGREEMENT_SIGN from AgreementSignActivity submits a signature; any
        // other result finishes.
        if (Constants.Cont.CHECK_FACE_SERVICE) {
            val intent = Intent()
            intent.putExtra("type", ScanType.TYPE_SIGN_AGREEMENT)
            toActivityForResult(this, FaceSwitchUtil.faceType, intent, StartForResultManager.StartForResultCallback { resultCode, _ ->
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        toActivityForResult(this, AgreementSignActivity::class.java, Intent(), StartForResultManager.StartForResultCallback { resultCode, _ ->
                            when (resultCode) {
                                ConstantsActivity.RESULT_AGREEMENT_SIGN -> {
                                    updateAgreement(Cont.SIGN_TYPE_AGREE)
                                }
                                else -> {
                                    finish()
                                }
                            }
                        })
                    }
                    else -> {
                        finish()
                    }
                }
            })
        } else{
            toActivityForResult(this, AgreementSignActivity::class.java, Intent(), StartForResultManager.StartForResultCallback { resultCode, _ ->
                when (resultCode) {
                    ConstantsActivity.RESULT_AGREEMENT_SIGN -> {
                        updateAgreement(Cont.SIGN_TYPE_AGREE)
                    }
                    else -> {
                        finish()
                    }
                }
            })
        }
    }

    /**
     * Both outcomes send contractId and signType. Agreeing also sends the face token and the
     * signature image read from SIGN_IMG_PATH plus fileName, passed through ImageHandle.encode
     * with 200 and converted to Base64. The loading dialog shown before the call is dismissed in
     * both the success and the failure callback.
     */
    fun updateAgreement(signType: Int = Cont.SIGN_TYPE_REFUSED) {
        val map = hashMapOf<String, Any?>("contractId" to Cont.contractId, "signType" to signType)
        if (Cont.SIGN_TYPE_AGREE == signType) {
            val path = Cont.SIGN_IMG_PATH + Cont.fileName
            val bitmap = BitmapFactory.decodeFile(path)
            val encodeBitmap = ImageHandle.encode(bitmap, 200)
            val base64 = ImageHandle.bitmapToBase64(encodeBitmap)
            map["workerSignImg"] = base64
            map["faceToken"] = Cont.faceToken
        }
        showLoadingDialog()
        call(NetWorkUtil.create().updateAgreement(map),
                {
                    dismissLoadingDialog()
                    if (signType == Cont.SIGN_TYPE_REFUSED) {
                        toast("拒签成功")
                        setResult(ConstantsActivity.RESULT_AGREEMENT_DETAIL)
                        finish()
                    } else{
                        // The new status and URL must be stored before the event is posted,
                        // because the event handler reloads straight from Cont. A sticky post also
                        // reaches subscribers that register after it is sent.
                        Cont.contractStatus = it.data?.contractStatus.toString()
                        Cont.pdfUrl = "${GlideImageLoadUtil.instance.getUrl(it.data?.contractUrl)}"
                        EventBus.getDefault().postSticky(MessageEvent(EventCode.SIGN_CONTRACT_SUCCEED, "签署成功", null))
                        toast("签署成功")
                    }
                },
                {
                    dismissLoadingDialog()
                    toast(it.message)
        })
    }

    /**
     * Every finished load resets the title to the fixed contract-details text, whatever the page's
     * own title is.
     */
    override fun onLoadFinished(url: String?) {
        super.onLoadFinished(url)
        setTitleText("合同详情")
    }

    override fun setTitleText(title: String?) {
        textTitle?.text = title
    }

    /**
     * Closes directly instead of stepping back through web history, so pages opened inside the
     * viewer are never revisited.
     */
    override fun goBack() {
        finish()
    }
}
