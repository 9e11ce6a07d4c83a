/*
 * Takes the image from a silent-liveness face scan and acts on it according to the "type" extra
 * read in onPostCreate. Type "9999" hands the bitmap straight back; every other type uploads it as
 * Base64 to a face-match request and routes the returned token to an outcome chosen by type. For
 * type "1001" that outcome chains a face login and then a user-info fetch before the screen
 * closes. Failures are mapped by server code and type to one of three dialog kinds, most of which
 * offer a retry that calls startCheckFace and restarts the shared 30-second countdown.
 */
package com.welrivik.faceCheck.shangtang

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.home.agreement.AgreementUtil
import com.solrotra.hjtworker.home.atteonline.AtteOnlineUtil
import com.solrotra.hjtworker.login.forgotpwd.ForgotPwdActivity
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.network.subscriber.ExceptionHandle
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.ImageHandle
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.RxTimerUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.dialog.CautionDialog
import com.solrotra.hjtworker.widget.dialog.NormalDialog
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

/**
 * Subclasses run the scan and call dealAfterCheck with the captured image; mType and mUserName,
 * set once from the intent, steer most later steps.
 */
abstract class BaseFaceCheckActivity : AbstractSilentLivenessActivity() {
    private var mUserName: String = ""
    /**
     * Overwritten in onPostCreate, so this default only holds before that point.
     */
    private var mType: String = "1001"
    private var mFailDialog: NormalDialog? = null
    /**
     * Two caution dialogs are kept apart because this one's button closes the screen while
     * mCautionDialog2's restarts scanning; each is created once and reused.
     */
    var mCautionDialog: CautionDialog? = null
    var mCautionDialog2: CautionDialog? = null
    private var mFailCheckFaceDialog: NormalDialog? = null
    /**
     * Holds only the latest request: postLogin overwrites the face-match subscription, and the
     * getUserInfo call is never stored here.
     */
    private var mLoginDisposable: Disposable? = null

    /**
     * Intent data is read after onCreate has finished, so mType and mUserName hold their defaults
     * until this runs.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        getIntentData()
    }

    /**
     * Type "9999" makes no network call; any other value, including ones onFaceMatchSuccess has no
     * branch for, goes to faceMatch.
     */
    fun dealAfterCheck(image: Bitmap?) {
        when (mType) {
            "9999" -> {//返回人脸抓拍图片
                onCaptureFace(image)
            }
            else -> {
                faceMatch(image)
            }
        }
    }

    /**
     * The bitmap travels through a static field on FaceSwitchUtil, not the result intent, which is
     * empty; the caller must read FaceSwitchUtil.captureImage itself.
     */
    private fun onCaptureFace(image: Bitmap?) {
        val intent = Intent()
        FaceSwitchUtil.captureImage = image
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun faceMatch(bmp: Bitmap?) {
        showLoadingDialog()
        // Cancelling the shared timer here stops the countdown from firing its timeout dialog
        // while the upload is in flight.
        RxTimerUtil.cancel()
        var paramsMap = HashMap<String, String>()
        paramsMap["type"] = mType
        paramsMap["loginName"] = mUserName
        val bitmapToBase64: String
        //考勤要加水印
        if (mType == "1000") {
            val date = DateUtil.toString(Date(), "yyyy-MM-dd HH:mm:ss")
            val drawTextBtmToBottom = ImageHandle.drawTextBtmToBottom(this, bmp, date, 7)
            bitmapToBase64 = ImageHandle.bitmapToBase64(drawTextBtmToBottom)
        } else {
            bitmapToBase64 = ImageHandle.bitmapToBase64(bmp)
        }
        paramsMap["photo"] = bitmapToBase64
        mLoginDisposable = call(NetWorkUtil.create().faceMatch(paramsMap),
            {
                val reportMap = HashMap<String, String>()
                reportMap["type"] = mType
                // loginName was put into paramsMap above, so the !! cannot throw here.
                reportMap["loginName"] = paramsMap["loginName"]!!
                MobclickAgent.onEvent(this, Constants.Cont.EVENT_ID_CHECK_FACE_SUCCESS, reportMap)
                val data = it.data
                // An empty token counts as failure even though the request succeeded: the user
                // gets a toast and the screen closes with no result set.
                if (StringUtil.isEmpty(data)) {
                    toast("token异常，请退出重试")
                    dismissLoadingDialog()
                    finish()
                } else {
                    onFaceMatchSuccess(data!!, bitmapToBase64)
                }
            },
            {
                dismissLoadingDialog()
                onFaceMatchFail(it)
            })
    }

    /**
     * Code 10004 shows the closing caution dialog for every type; other codes pick the dialog by
     * type: "1003" gets showCheckFailDialog, "1004" showCautionDialog2 with title and message
     * joined by a comma, and the rest showNormalDialog.
     */
    private fun onFaceMatchFail(it: ExceptionHandle.ResponeThrowable) {
        val reportMap = HashMap<String, String>()
        reportMap["type"] = mType
        reportMap["username"] = mUserName
        reportMap["msg"] = it.message
        // The analytics event is sent before the switch, so it records the server message before
        // the 10100 branch replaces it.
        MobclickAgent.onEvent(this, Constants.Cont.EVENT_ID_CHECK_FACE_FAIL, reportMap)
        when (it.code) {
            10100 -> {//未认出
                // The server text is discarded for this code and replaced by a prompt built from
                // the formatted mUserName.
                it.message = "请确认身份证号：" + StringUtil.idcardFormat(mUserName) + " 是否正确"
                when (mType) {
                    "1003" -> {
                        showCheckFailDialog("抱歉，没有认出您来", it.message)
                    }
                    "1004" -> {
                        showCautionDialog2("抱歉，没有认出您来，${it.message}")
                    }
                    else -> {
                        showNormalDialog("抱歉，没有认出您来", it.message)
                    }
                }
            }
            40000 -> {
                when (mType) {
                    "1003" -> {
                        showCheckFailDialog("操作超时，登录失败", it.message)
                    }
                    "1004" -> {
                        showCautionDialog2("操作超时，登录失败，${it.message}")
                    }
                    else -> {
                        showNormalDialog("操作超时，登录失败", it.message)
                    }
                }
            }
            10004 -> {
                showCautionDialog(it.message)
            }
            else -> {
                when (mType) {
                    "1003" -> {
                        showCheckFailDialog("人脸识别失败", it.message)
                    }
                    "1004" -> {
                        showCautionDialog2("人脸识别失败，${it.message}")
                    }
                    else -> {
                        showNormalDialog("人脸识别失败", it.message)
                    }
                }
            }
        }
    }

    /**
     * The token leaves in a different way per type: static holders for "1000" and "0005",
     * result-intent extras for "1004" to "1007", a second request for "1001", or a new screen for
     * "1002"; any other type matches no branch.
     */
    private fun onFaceMatchSuccess(scanToken: String, bitmapToBase64: String) {
        when (mType) {
            "1000" -> {
                AtteOnlineUtil.Cont.token = scanToken
                AtteOnlineUtil.Cont.senseFaceBase64 = bitmapToBase64
                setResult(Activity.RESULT_OK)
                finish()
            }
            "1001" -> { //登录
                postLogin(scanToken)
            }
            "1002" -> {//找回密码
                dismissLoadingDialog()
                val intentForgot = Intent()
                intentForgot.putExtra("faceToken", scanToken)
                intentForgot.putExtra("username", mUserName)
                // This branch does not finish, so this screen stays in the back stack under the
                // forgot-password screen.
                toActivity(ForgotPwdActivity::class.java, intentForgot)
            }
            "1003" -> {//人脸校验
                setResult(ConstantsActivity.Cont.RESULT_FACE_MATCH)
                finish()
            }
            "1004" -> {
                val intentL = Intent()
                intentL.putExtra("faceToken", scanToken)
                setResult(ConstantsActivity.Cont.RESULT_FACE_MATCH, intentL)
                finish()
            }
            "1005" -> {
                dismissLoadingDialog()
                // Type "1005" both posts the token on the event bus and returns it as a result, so
                // listeners of either kind receive it.
                EventBus.getDefault().post(MessageEvent(EventCode.ON_CHECK_FACE_SUCCESS_RE_BIND_CARD, "扫脸成功", scanToken))
                val intentFace = Intent()
                intentFace.putExtra("faceToken", scanToken)
                setResult(ConstantsActivity.Cont.RESULT_FACE_MATCH, intentFace)
                finish()
            }
            "1006" -> {
                dismissLoadingDialog()
                val intentS = Intent()
                intentS.putExtra("faceToken", scanToken)
                setResult(ConstantsActivity.Cont.RESULT_FACE_MATCH, intentS)
                finish()
            }
            "1007" -> {
                dismissLoadingDialog()
                val intentS = Intent()
                intentS.putExtra("faceToken", scanToken)
                intentS.putExtra("username", mUserName)
                setResult(Constants.Cont.ACTIVITY_RESULT_FACE_RCYQ, intentS)
                finish()
            }
            "0005" -> {//协议
                AgreementUtil.Cont.faceToken = scanToken
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Login uses the face-match token in place of a password; the screen closes only after the
     * token, history name and user info have all been saved.
     */
    private fun postLogin(scanToken: String) {
        var paramsMap = HashMap<String, String>()
        paramsMap["loginName"] = mUserName
        paramsMap["type"] = "2" //2 人脸登录
        paramsMap["scanToken"] = scanToken
        mLoginDisposable = call(NetWorkUtil.create().postLogin(paramsMap),
            {
                dismissLoadingDialog()
                // The session token is saved before getUserInfo runs, and that request is issued
                // right after this.
                LoginUtil.saveToken(token = it.data.toString())
                LoginUtil.saveHistoryUserName(this, paramsMap["loginName"]!!)
                getUserInfo {
                    MobclickAgent.onEvent(this, Constants.Cont.EVENT_ID_CHECK_FACE_SUCCESS)
                    EventBus.getDefault().post(MessageEvent(EventCode.FACE_CHECK_LOGIN_SUCCESS, "", ""))
                    finish() //登录成功关闭界面
                }
            },
            {
                dismissLoadingDialog()
                // Unlike match failures, login failures ignore mType; any code other than 40000
                // and 10004 shows a fixed message and drops the server text.
                when (it.code) {
                    40000 -> {
                        showNormalDialog("操作超时，登录失败", it.message)
                    }
                    10004 -> {
                        showCautionDialog(it.message)
                    }
                    else -> {
                        showCautionDialog("登录失败，请稍后重试")
                    }
                }
            })
    }

    /**
     * The callback runs only on success; on failure the user gets a toast and the screen stays
     * open with the login token already saved.
     */
    fun getUserInfo(callback: (() -> Unit)?) {
        call(NetWorkUtil.create().getUserInfo(),
            {
                dismissLoadingDialog()
                LoginUtil.saveUserInfo(user = it.data)
                callback?.invoke()
            },
            {
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    /**
     * Empty override: whatever result code arrives here, this class takes no action.
     */
    internal override fun reBegin(resultCode: ResultCode) {

    }

    /**
     * Only clears the inherited flag; the countdown keeps running unless cancelled elsewhere.
     */
    open fun stopCheckFace() {
        mStartInputData = false
    }

    open fun startCheckFace() {
        // The countdown starts before the flag is set, so each retry gets a fresh 30 seconds.
        startCountdown()
        mStartInputData = true
        LogUtils.d("zc", "打开扫脸 startCheckFace  555")
    }

    /**
     * The retry label sits on the negative button and the exit label on the positive one; exit
     * returns ACTIVITY_RESULT so the caller can tell the user backed out.
     */
    protected fun showNormalDialog(title: String, msg: String) { //登录失败弹窗
        // Skipped while the screen is closing, since a dialog cannot be shown on a finishing
        // window.
        if (isFinishing) return
        val negativeText: String
        if (mType == "1001") {
            negativeText = "其他登录方式"
        } else {
            negativeText = "取消"
        }
        // Any earlier dialog is dismissed before being replaced, so at most one of these is held
        // at a time.
        mFailDialog?.dismiss()
        mFailDialog = NormalDialog.Builder(this)
            .setMessage(msg)
            .setTitle(title)
            .setNegativeButton("再试一次",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    startCheckFace()
                }).setPositiveButton(negativeText, DialogInterface.OnClickListener { dialog, which ->
                setResult(Constants.Cont.ACTIVITY_RESULT)
                finish()
                dialog?.dismiss()
            }).create()
        mFailDialog?.setCanceledOnTouchOutside(false)
        mFailDialog?.show()
    }

    /**
     * Cancel finishes without calling setResult, so the caller receives the default
     * RESULT_CANCELED unless a result was set earlier.
     */
    protected fun showCheckFailDialog(title: String, msg: String) { //人脸校验失败弹窗
        if (isFinishing) return
        mFailCheckFaceDialog?.dismiss()
        mFailCheckFaceDialog = NormalDialog.Builder(this)
            .setMessage(msg)
            .setTitle(title)
            .setPositiveButton("再试一次",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    startCheckFace()
                }).setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                finish()
                dialog?.dismiss()
            }).create()
        mFailCheckFaceDialog?.setCanceledOnTouchOutside(false)
        mFailCheckFaceDialog?.show()
    }

    /**
     * Unlike the other dialogs this one has no isFinishing check; an instance already showing is
     * dismissed and shown again with the new message.
     */
    protected fun showCautionDialog(message: String) {
        if (mCautionDialog == null) {
            mCautionDialog = CautionDialog(this)
        }
        if (mCautionDialog!!.isShowing) {
            mCautionDialog?.dismiss()
        }
        mCautionDialog?.setMessage(message)
        mCautionDialog?.setButtonText("确认退出")
        mCautionDialog?.setOnClickListener(object : CautionDialog.OnClickListener {
            override fun onClick() {
                mCautionDialog?.dismiss()
                finish()
            }
        })
        mCautionDialog?.setCanceledOnTouchOutside(false)
        mCautionDialog?.show()
    }

    /**
     * Same reuse pattern as showCautionDialog, but its only button restarts scanning instead of
     * closing.
     */
    protected fun showCautionDialog2(message: String) {
        if (mCautionDialog2 == null) {
            mCautionDialog2 = CautionDialog(this)
        }
        if (mCautionDialog2!!.isShowing) {
            mCautionDialog2?.dismiss()
        }
        mCautionDialog2?.setMessage(message)
        mCautionDialog2?.setButtonText("再试一次")
        mCautionDialog2?.setOnClickListener(object : CautionDialog.OnClickListener {
            override fun onClick() {
                mCautionDialog2?.dismiss()
                startCheckFace()
            }
        })
        mCautionDialog2?.setCanceledOnTouchOutside(false)
        mCautionDialog2?.show()
    }


    /**
     * Types "1001" and "1002" take the name from the launching intent; all others fall back to the
     * name last saved on this device.
     */
    private fun getIntentData() {
        mType = intent.getStringExtra("type")
        when (mType) {
            "1001", "1002" -> {
                mUserName = intent.getStringExtra("userName")
            }
            else -> {
                mUserName = getUserHisName()
            }
        }
    }

    /**
     * Returns "" when no name is stored or the stored one is empty, so this path never yields
     * null.
     */
    private fun getUserHisName(): String {
        val historyUserName = LoginUtil.getHistoryUserName(this)
        historyUserName?.let {
            if (StringUtil.isNotEmpty(it.toString())) {
                return it.toString()
            }
        }
        return ""
    }

    override fun onDestroy() {
        // A match or login answer coming after the screen is gone is dropped.
        mLoginDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * With a 1000 ms interval the counter goes 29000, 28000 and so on; after 30 ticks it is 0,
     * which is not below 0, so the timeout fires on the 31st tick, about 31 seconds in.
     */
    private fun startCountdown() {
        var timeout = 30 * 1000 //30秒超时
        // Cancelling first stops any countdown still running from an earlier start, since only one
        // shared timer exists.
        RxTimerUtil.cancel()
        RxTimerUtil.interval(
            1000,
            object : RxTimerUtil.IRxNext {
                override fun doNext(number: Long) {
                    timeout -= 1000
                    // A closing screen cancels it on its next tick too. The timer is shared, so it
                    // is cancelled here, by its own tick, and not at destroy, where another
                    // screen's timer may already run.
                    if (timeout < 0 || this@BaseFaceCheckActivity.isFinishing) {
                        RxTimerUtil.cancel()
                        // After cancelling, a finishing screen just stops; only a live one stops
                        // scanning and shows the timeout dialog.
                        if (this@BaseFaceCheckActivity.isFinishing) return  //判断当前Activity是否被finish
                        stopCheckFace()
                        showCheckFailDialog("验证失败", "人脸识别超时，请重试")
                    }
                }
            })
    }
}
