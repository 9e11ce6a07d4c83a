/*
 * Shows a contract PDF from the local file named by the "filePath" extra and lets the worker sign
 * or refuse it. Contract state is shared through the static fields of AgreementUtil.Cont
 * (contractId, contractStatus, faceToken, the signature image path, pdfUrl). The sign and refuse
 * controls appear only while contractStatus is "1". Signing may pass through a face-check screen
 * before AgreementSignActivity. A matching result leads to updateAgreement(1). Refusing goes
 * through a confirmation dialog to updateAgreement(0), which reports RESULT_AGREEMENT_DETAIL to
 * the caller and closes.
 */
package com.solrotra.hjtworker.about

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View

import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.home.agreement.AgreementSignActivity
import com.solrotra.hjtworker.home.agreement.AgreementUtil
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.GlideImageLoadUtil
import com.solrotra.hjtworker.util.ImageHandle
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.ScanType
import com.solrotra.hjtworker.widget.dialog.NormalDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_local_pdf.*

import org.greenrobot.eventbus.EventBus

class LocalPdfFileActivity : MyBaseActivity() {
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        // Button visibility is set before the file check, so it is already applied even when
        // initUI closes the screen for a missing path.
        setViewByStatus()
        initUI()
        initClick()

        /**
         * 禁止侧滑
         */
        setSwipeBackEnable(false)
    }

    private fun initUI() {
        val filePath = intent.getStringExtra("filePath")
        // Without a path the screen closes and the return skips loading the PDF.
        if (Checker.isEmpty(filePath)) {
            finish()
            toast("获取文件路径失败")
            return
        }
        val file = File(filePath!!)

        // Pages are drawn with a spacing of 5 between them; load errors are only logged and the
        // user sees no message.
        pdfView.fromFile(file).spacing(5).onError { t ->
            LogUtils.d(t.toString())
        }.load()
    }

    private fun initTitle() {
        toolbar.title = ""
        // The "titleText" extra overrides the default title only when the intent carries it.
        val title = if (intent.hasExtra("titleText")) intent.getStringExtra("titleText") else "合同详情"
        textCenterTitle.text = title
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    private fun setViewByStatus() {
        if ("1" == AgreementUtil.Cont.contractStatus) {
            btnSignContract.visibility = View.VISIBLE
            textRight?.visibility = View.VISIBLE
        } else {
            btnSignContract.visibility = View.GONE
            // INVISIBLE keeps textRight's space in the toolbar, while the sign button is removed
            // from layout with GONE.
            textRight?.visibility = View.INVISIBLE
        }
    }

    private fun initClick() {
        textRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showRefuseDialog()
            }
        })

        btnSignContract.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onSignAgreementClick()
            }
        })
    }

    private fun showRefuseDialog() {
        val userInfo = LoginUtil.getUserInfo()
        // The first character of the name is dropped and replaced by "*", e.g. a name "ABC" is
        // shown as "*BC".
        var userName = userInfo?.name?.substring(1)
        userName = "*" + userName
        NormalDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage(userName + "，您好！签署电子合同是切实保障您个人权益的有效途径。如果您放弃签署可能会影响到您工资的正常发放，请问您确认要拒签此合同吗？")
            .setNegativeButton("取消") { dialog, _ -> dialog?.dismiss() }
            .setPositiveButton("确认拒签") { dialog, _ ->
                dialog?.dismiss()
                // Confirming calls updateAgreement with its default signType 0, which refuses the
                // contract.
                updateAgreement()
            }.create().show()
    }

    private fun onSignAgreementClick() {
        // When CHECK_FACE_SERVICE is set, the face-check screen (FaceSwitchUtil.faceType) must
        // return RESULT_OK before the signing screen opens. Otherwise the signing screen opens
        // directly.
        if (Constants.Cont.CHECK_FACE_SERVICE) {
            val intent = Intent()
            intent.putExtra("type", ScanType.TYPE_SIGN_AGREEMENT)
            toActivityForResult(FaceSwitchUtil.faceType,
                intent, object : StartForResultManager.StartForResultCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        // Any result other than RESULT_OK from the face check closes this screen
                        // without signing.
                        if (resultCode == Activity.RESULT_OK) {
                            this@LocalPdfFileActivity.toActivityForResult(
                                AgreementSignActivity::class.java,
                                Intent(),
                                object :
                                    StartForResultManager.StartForResultCallback {
                                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                                        // Only RESULT_AGREEMENT_SIGN from the signing screen
                                        // submits the signature; any other result, including back,
                                        // closes this screen.
                                        if (ConstantsActivity.Cont.RESULT_AGREEMENT_SIGN == resultCode) {
                                            updateAgreement(1)
                                        } else {
                                            finish()
                                        }
                                    }
                                })

                        } else {
                            finish()
                        }
                    }
                })
        } else {
            toActivityForResult(AgreementSignActivity::class.java, Intent(),
                object : StartForResultManager.StartForResultCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        if (ConstantsActivity.Cont.RESULT_AGREEMENT_SIGN == resultCode) {
                            updateAgreement(1)
                        } else {
                            finish()
                        }
                    }
                })
        }
    }

    /**
     * 0不签署拒签，1签署
     */
    fun updateAgreement(signType: Int = 0) {
        // The request always carries contractId and signType; the image and face token are added
        // only for signType 1.
        val params = HashMap<String, Any>()
        params["contractId"] = AgreementUtil.Cont.contractId
        params["signType"] = signType
        if (1 == signType) {
            // The signature bitmap is read from SIGN_IMG_PATH + fileName, which the signing screen
            // is expected to have written, and passed with 200 to ImageHandle.encode before Base64
            // conversion.
            val bitmap = ImageHandle.encode(
                BitmapFactory.decodeFile(
                    AgreementUtil.Cont.SIGN_IMG_PATH + AgreementUtil.Cont.fileName
                ), 200
            )
            params["workerSignImg"] = ImageHandle.bitmapToBase64(bitmap)
            // faceToken is sent even when the face check was skipped; in that case it is whatever
            // value AgreementUtil.Cont holds.
            params["faceToken"] = AgreementUtil.Cont.faceToken
        }
        // The loading dialog is dismissed in both the success and the error callback.
        showLoadingDialog()
        NetWorkUtil.create()
            .updateAgreement(params)
            .call({
                dismissLoadingDialog()
                // A refusal reports RESULT_AGREEMENT_DETAIL to the caller and closes. A signing
                // keeps the screen open and refreshes it from the response.
                if (signType == 0) {
                    toast("拒签成功")
                    setResult(ConstantsActivity.Cont.RESULT_AGREEMENT_DETAIL)
                    finish()
                } else {
                    AgreementUtil.Cont.contractStatus = it.data?.contractStatus.toString()
                    setViewByStatus()
                    AgreementUtil.Cont.pdfUrl = GlideImageLoadUtil.instance.getUrl(it.data?.contractUrl).toString()
                    // The event is posted sticky, so subscribers that register after this post
                    // still receive the signing result.
                    EventBus.getDefault().postSticky(MessageEvent(EventCode.SIGN_CONTRACT_SUCCEED, "签署成功", null))
                    toast("签署成功")
                }
            }, {
                dismissLoadingDialog()
                // On failure the screen stays open and only the error message is shown.
                toast(it.message)
            })
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_local_pdf
    }
}
