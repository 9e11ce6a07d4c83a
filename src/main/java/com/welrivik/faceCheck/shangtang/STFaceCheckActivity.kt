/*
 * Runs a front-camera silent liveness check and then acts on the face it captures, according to
 * the "type" extra. Either the picture is handed straight back to the caller, or it is uploaded
 * for server matching and the returned token is routed on. onPostCreate builds the camera and the
 * liveness helper, and onInitialized starts detection. onPreviewFrame feeds frames only while
 * mStartInputData is true, and onDetectOver decodes the first image and passes it to
 * dealAfterCheck. Each startCheckFace also restarts a shared countdown, and every "try again"
 * button calls it again.
 */
package com.welrivik.faceCheck.shangtang

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.hardware.Camera
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.TextView

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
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
import com.sensetime.liveness.silent.ui.camera.SenseCamera
import com.sensetime.liveness.silent.ui.camera.SenseCameraPreview
import com.sensetime.liveness.silent.util.SilentLivenessUtil
import com.sensetime.liveness.silent.view.SilentLivenessOverlayView
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion
import com.sensetime.liveness.silent.util.OnLivenessListenerPage
import com.otaliastudios.cameraview.CameraUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.util.Date

import org.greenrobot.eventbus.EventBus

class STFaceCheckActivity :AbstractSilentLivenessActivity() {

    var mCautionDialog: CautionDialog? = null
    var mCautionDialog2: CautionDialog? = null

    private var mFailCheckFaceDialog: NormalDialog? = null
    private var mFailDialog: NormalDialog? = null
    private val mLivenessListener: OnLivenessListenerPage = object : OnLivenessListenerPage {

        // Time in elapsedRealtime milliseconds of the last tip actually written, used to throttle
        // tip updates.
        private var lastStatusUpdateTime = 0L

        override fun onInitialized() {
            // The helper is configured here, before startCheckFace, so the first run already uses
            // these settings.
            mIsInitialized = true
            SilentLivenessUtil.getInstance().setDetectTimeout(3)  //设置超时
            SilentLivenessUtil.getInstance().setFaceDistanceRate(0.4f, 0.8f)

            // 初始化成功后开始检测
            startCheckFace()
            dismissLoadingDialog()

            LogUtils.d(TAG, " 版本号  libraryVersion = ${SilentLivenessUtil.getInstance().getLibraryVersion()}  " +
                    "version = ${SilentLivenessUtil.getInstance().getVersion()}")
        }

        override fun onStatusUpdate(
            faceState: Int,
            faceOcclusion: FaceOcclusion?,
            faceDistance: Int
        ) {
            LogUtils.d(TAG, "onStatusUpdate  FaceState = $faceState   + FaceDistance  = $faceDistance + FaceOcclusion  = $faceOcclusion")
            // Updates within 300 ms of the last written tip are skipped unless faceState is 0. For
            // example, one arriving at 1200 ms after a tip at 1000 ms is dropped with faceState 2
            // but shown with faceState 0.
            if (SystemClock.elapsedRealtime() - lastStatusUpdateTime < 300 && faceState != 0) {
                return
            }
            // The order of the checks decides which tip wins. States 1 and 2 beat distance, and
            // distance beats state 3, so faceState 3 with faceDistance 1 shows the move-closer
            // tip.
            if (faceState == 1 || faceState == 2) { // 请将人脸置于检测框内
                findViewById<TextView>(R.id.textViewFaceTip).text = "请将人脸置于检测框内"
                findViewById<TextView>(R.id.textViewFaceTip).visibility = View.VISIBLE
            } else if (faceDistance == -1) { // 请移动手机远离面部
                findViewById<TextView>(R.id.textViewFaceTip).text = "请移动手机远离面部"
                findViewById<TextView>(R.id.textViewFaceTip).visibility = View.VISIBLE
            } else if (faceDistance == 1) { // 请移动手机靠近面部
                findViewById<TextView>(R.id.textViewFaceTip).text = "请移动手机靠近面部"
                findViewById<TextView>(R.id.textViewFaceTip).visibility = View.VISIBLE
            } else if (faceState == 3) {
                findViewById<TextView>(R.id.textViewFaceTip).text = "人脸有遮挡"
                findViewById<TextView>(R.id.textViewFaceTip).visibility = View.VISIBLE
            }else { // 正在识别，请保持...
                findViewById<TextView>(R.id.textViewFaceTip).text = "正在识别，请保持..."
                findViewById<TextView>(R.id.textViewFaceTip).visibility = View.VISIBLE
            }
            // The timestamp advances only when a tip was written, never for skipped updates.
            lastStatusUpdateTime = SystemClock.elapsedRealtime()
        }

        /**
         * 检测过程中出现活体检测失败、超时、检测错误
         *
         * @param resultCode 错误码，具体请查看 [ResultCode]
         */
        override fun onError(resultCode: ResultCode?) {
            // Clearing this stops onPreviewFrame from feeding further frames.
            mStartInputData = false

            LogUtils.d(TAG, "onError  resultCode = $resultCode")
            LogUtils.e(SilentLivenessUtil.getInstance().getErrorNotice(resultCode))
            // Only STID_E_DETECT_FAIL gets a retry dialog. Other codes only toast, and the
            // countdown from startCheckFace keeps running, so its timeout dialog later offers a
            // retry.
            if (resultCode === ResultCode.STID_E_DETECT_FAIL) {
                runOnUiThread { showNormalDialog("验证失败","未通过检测") }
            } else {
                runOnUiThread { toast(SilentLivenessUtil.getInstance().getErrorNotice(resultCode)) }
            }
        }

        /**
         * 检测流程结束
         * @param resultCode 流程结束的结果码
         * @param result 流程结束的返回结果
         * @param imageData 检测返回的照片数据
         * @param faceRect 返回的人脸矩形框
         */
        override fun onDetectOver(
            resultCode: ResultCode?,
            result: ByteArray?,
            imageData: MutableList<ByteArray>?,
            faceRect: Rect?
        ) {

            // Detection and frame feeding stop before the result is handled. Every retry path
            // restarts them through startCheckFace.
            stopCheckFace()
            LogUtils.d(TAG, "onDetectOver  ResultCode = $resultCode   ${SilentLivenessUtil.getInstance().getErrorNotice(resultCode)}")
            // A null or empty image list restarts detection instead of failing, which also
            // restarts the 30 s countdown.
            if(imageData?.size?:0 >0) {

                println("人脸检测rect -> $faceRect")
                when (resultCode) {
                    ResultCode.OK -> {

                        if(!(imageData?.isEmpty()?:false)) {
                            // Only the first image is used. It is decoded with BitmapFactory, then
                            // passed through CameraUtils.decodeBitmapCompress with 200, and the
                            // callback receives the resulting bitmap.
                            CameraUtils.decodeBitmapCompress(
                                BitmapFactory.decodeByteArray(
                                    imageData!![0],
                                    0,
                                    imageData[0].size
                                ), 200
                            ) { bitmap ->

                                LogUtils.d("face bitmap width = ${bitmap.width}, height = ${bitmap.height}")

                                dealAfterCheck(bitmap)
                            }
                        }

                    }
                    else -> {
                        // Any result code other than OK, with images present, offers retry or
                        // cancel.
                        showCheckFailDialog("验证失败", "检测失败")
                    }
                }
            }else{
                LogUtils.d(TAG, "获取图片失败，重试中。。")
                startCheckFace()
            }
        }
    }

    /**
     * The default is overwritten by getIntentData from the "type" extra. The value picks the
     * branch in dealAfterCheck, faceMatch, onFaceMatchSuccess and onFaceMatchFail, and sets the
     * exit label in showNormalDialog.
     */
    private var mType = "1001"
    /**
     * Sent as loginName. It comes from the "userName" extra for types 1001 and 1002, and otherwise
     * from the saved history name.
     */
    private var mUserName = ""
    /**
     * Holds whichever of the faceMatch or postLogin subscriptions was made last. Each assignment
     * replaces the reference, so onDestroy disposes only the latest one.
     */
    private var mLoginDisposable: Disposable? = null
    private var mSnapshotDisposable: Disposable? = null


    protected var mSenseCamera: SenseCamera? = null

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This activity is registered as the preview's start listener.
        findViewById<SenseCameraPreview>(R.id.mCameraPreviewView)!!.setStartListener(this)
        mSenseCamera = SenseCamera.Builder(this@STFaceCheckActivity)
            .setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
            .setRequestedPreviewSize(320, 240)
            .build()

        // The helper receives the listener through a WeakReference. The mLivenessListener field
        // holds it strongly, so it stays reachable for the life of the activity.
        SilentLivenessUtil.getInstance().build(this@STFaceCheckActivity, WeakReference(this.mLivenessListener))
        initView()
    }

    /**
     * Type 9999 returns the face locally without any network call. Every other type goes to server
     * matching.
     */
    fun dealAfterCheck(image: Bitmap) {

        when (mType) {
            "9999" -> onCaptureFace(image)
            else -> faceMatch(image)
        }
    }

    /**
     * 人脸抓拍
     */
    private fun onCaptureFace(image: Bitmap) {

        val intent = Intent()

        // The bitmap travels through the static FaceSwitchUtil.captureImage, not the intent. The
        // result intent carries no extras.
        FaceSwitchUtil.captureImage = image

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 人脸匹配验证
     */
    private fun faceMatch(image: Bitmap?) {
        showLoadingDialog()
        // The countdown is cancelled so its timeout dialog cannot appear while the match request
        // is pending.
        RxTimerUtil.cancel()

        val map = HashMap<String, String>()
        map["type"] = mType
        map["loginName"] = mUserName

        var image64 = ""
        // Type 1000 stamps the current time onto the bottom of the picture before Base64 encoding.
        // That same stamped string is later stored in AtteOnlineUtil.senseFaceBase64.
        when (mType) {
            "1000" -> {

                //在图片底部添加当前时间
                val time = DateUtil.toString(Date(), "yyyy-MM-dd HH:mm:ss")
                image64 = ImageHandle.bitmapToBase64(
                    ImageHandle.drawTextBtmToBottom(
                        this@STFaceCheckActivity, image,
                        time, 7
                    )
                )
            }
            else -> {
                image64 = ImageHandle.bitmapToBase64(image)
            }
        }

        map["photo"] = image64

        // On success an analytics event is sent first, then the data field is used as the token.
        // The loading dialog is left for onFaceMatchSuccess to dismiss, or is dropped when the
        // activity finishes.
        mLoginDisposable = NetWorkUtil.create().faceMatch(map).call({ response ->

            val eventMap = HashMap<String, String>()
            eventMap["type"] = mType
            eventMap["loginName"] = map["loginName"]!!
            MobclickAgent.onEvent(
                this@STFaceCheckActivity,
                Constants.Cont.EVENT_ID_CHECK_FACE_SUCCESS, eventMap
            )

            val data = response.data
            // An empty token closes the screen after a toast, with no result set.
            if (StringUtil.isEmpty(data)) {
                toast("token异常，请退出重试")
                dismissLoadingDialog()
                finish()
                return@call
            }

            onFaceMatchSuccess(data!!,image64)

        }, {
            dismissLoadingDialog()
            onFaceMatchFail(it)
        })
    }

    private fun onFaceMatchFail(it: ExceptionHandle.ResponeThrowable) {

        // The failure event is logged before the 10100 branch rewrites it.message, so it records
        // the server's message.
        val eventMap = HashMap<String, String?>()
        eventMap["type"] = mType
        eventMap["username"] = mUserName
        eventMap["msg"] = it.message
        MobclickAgent.onEvent(
            this@STFaceCheckActivity,
            Constants.Cont.EVENT_ID_CHECK_FACE_FAIL, eventMap
        )

        when (it.code) {
            // Code 10004 shows the server message in a dialog whose only button closes the screen,
            // whatever the type.
            10004 -> showCautionDialog(it.message)
            10100 -> {
                // For code 10100 the message is replaced with a prompt to check the ID number,
                // formatted from mUserName.
                it.message =
                    "请确认身份证号：${StringUtil.idcardFormat(mUserName)} 是否正确"
                // The same type split repeats for each code. 1003 uses the retry/cancel dialog,
                // 1004 the single-button retry caution dialog, and all others the retry/exit
                // dialog.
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
     * 人脸验证成功
     */
    private fun onFaceMatchSuccess(scanToken: String, image64: String) {

        // A type matching none of these branches takes no action here.
        when (mType) {
            "1001" -> postLogin(scanToken)
            "0005" -> {
                // Type 0005 keeps the token in the static AgreementUtil.faceToken and returns
                // RESULT_OK without extras.
                AgreementUtil.faceToken = scanToken
                setResult(Activity.RESULT_OK)
                finish()

            }

            "1002" -> {
                // Type 1002 opens ForgotPwdActivity with the token and username, and this activity
                // is not finished.
                dismissLoadingDialog()
                val intent = Intent()
                intent.putExtra("faceToken", scanToken)
                intent.putExtra("username", mUserName)
                toActivity(ForgotPwdActivity::class.java, intent)
            }

            "1003" -> {
                // Type 1003 returns RESULT_FACE_MATCH without the token.
                setResult(ConstantsActivity.Cont.RESULT_FACE_MATCH)
                finish()
            }

            "1004" -> {
                val intent = Intent()
                intent.putExtra("faceToken", scanToken)
                setResult(ConstantsActivity.Cont.RESULT_FACE_MATCH, intent)
                finish()
            }

            "1005" -> {
                dismissLoadingDialog()
                // Type 1005 both posts the token over EventBus and returns it in the result
                // intent.
                EventBus.getDefault().post(MessageEvent(EventCode.ON_CHECK_FACE_SUCCESS_RE_BIND_CARD, "扫脸成功", scanToken))

                val intent = Intent()
                intent.putExtra("faceToken", scanToken)
                setResult(ConstantsActivity.Cont.RESULT_FACE_MATCH, intent)
                finish()
            }

            "1006" -> {
                dismissLoadingDialog()

                val intent = Intent()
                intent.putExtra("faceToken", scanToken)
                setResult(ConstantsActivity.Cont.RESULT_FACE_MATCH, intent)
                finish()
            }

            "1007" -> {
                dismissLoadingDialog()

                val intent = Intent()
                intent.putExtra("faceToken", scanToken)
                intent.putExtra("username", mUserName)
                // Type 1007 uses ACTIVITY_RESULT_FACE_RCYQ instead of RESULT_FACE_MATCH and also
                // returns the username.
                setResult(Constants.Cont.ACTIVITY_RESULT_FACE_RCYQ, intent)
                finish()
            }

            "1000" -> {
                // Type 1000 hands the token and the stamped picture to the caller through
                // AtteOnlineUtil statics.
                AtteOnlineUtil.token = scanToken
                AtteOnlineUtil.senseFaceBase64 = image64
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Exchanges the face token for a login using loginName, type "2" and scanToken. On success it
     * saves the token and history name, then loads the user info before sending the success event
     * and closing.
     */
    private fun postLogin(scanToken: String) {
        val map = HashMap<String, String>()
        map["loginName"] = mUserName
        map["type"] = "2"
        map["scanToken"] = scanToken

        mLoginDisposable = NetWorkUtil.create().postLogin(map).call({ response ->
            dismissLoadingDialog()

            LoginUtil.saveToken(token = response.data.toString())
            LoginUtil.saveHistoryUserName(this@STFaceCheckActivity, map["loginName"]!!)

            getUserInfo {
                MobclickAgent.onEvent(this@STFaceCheckActivity, Constants.Cont.EVENT_ID_CHECK_FACE_SUCCESS)
                EventBus.getDefault().post(MessageEvent(EventCode.FACE_CHECK_LOGIN_SUCCESS, "", ""))

                finish()
            }
        }, {
            dismissLoadingDialog()

            // Code 40000 offers a retry, 10004 shows the server message, and any other failure
            // shows a fixed message. The last two close the screen on confirm.
            when (it.code) {
                40000 -> showNormalDialog("操作超时，登录失败", it.message)
                10004 -> showCautionDialog(it.message)
                else -> showCautionDialog("登录失败，请稍后重试")
            }
        })
    }

    /**
     * The callback runs only after user info is saved. On failure the message is toasted and the
     * activity stays open. The subscription is not kept, so onDestroy does not dispose it.
     */
    fun getUserInfo(callback: (() -> Unit)? = null) {
        NetWorkUtil.create().getUserInfo().call({ response ->
            dismissLoadingDialog()

            LoginUtil.saveUserInfo(user = response.data)
            callback?.invoke()
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })
    }

    private fun initView() {
        getIntentData()
    }


    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // Frames arriving while detection is off are dropped.
        if (!mStartInputData) return

        // The actual preview size is read from the camera rather than assumed from the 320x240
        // request.
        val w = mSenseCamera!!.previewSize.width
        val h = mSenseCamera!!.previewSize.height

        try {

            LogUtils.d(TAG, "onPreviewFrame 预览图片 ")
            // Each frame is passed as NV21 with the overlay's mask bounds converted into picture
            // coordinates, so detection is limited to the on-screen frame. The camera's rotation
            // is passed so the helper can orient the image.
            SilentLivenessUtil.getInstance().checkFace(
                data, PixelFormat.NV21, Size(w, h),
                findViewById<SenseCameraPreview>(R.id.mCameraPreviewView).convertViewRectToPicture(findViewById<SilentLivenessOverlayView>(R.id.mOverlayView).getMaskBounds()), true,
                mSenseCamera!!.rotationDegrees
            )
        } catch (e: Exception) {
            // A failing frame is only logged and skipped, and detection continues with the next
            // one.
            LogUtils.d(TAG, "检测图片出错 ${e.message}")
        }
    }

    /**
     * 关闭人脸比对
     */
    fun stopCheckFace() {
        SilentLivenessUtil.getInstance().stop()
        mStartInputData = false
    }

    /**
     * 打开人脸比对
     */
    fun startCheckFace() {
        // The countdown restarts, and any running detection is stopped before start, so each call
        // begins a fresh run. mStartInputData is set before start so frames are accepted as soon
        // as the helper runs.
        startCountdown()
        SilentLivenessUtil.getInstance().stop()
        mStartInputData = true
        SilentLivenessUtil.getInstance().start()

        LogUtils.d("zc", "打开扫脸 startCheckFace  555")
    }

    /**
     * 失败提示弹框
     */
    fun showNormalDialog(title: String, msg: String?) {

        // No dialog is built once the activity is finishing.
        if (isFinishing) return

        // For type 1001 the exit button is labelled as another login method. Either label sets
        // ACTIVITY_RESULT and closes.
        val otherType = if (mType == "1001") {
            "其他登录方式"
        } else {
            "取消"
        }

        // The previous dialog is dismissed so at most one of these is shown.
        if (mFailDialog != null) {
            mFailDialog!!.dismiss()
        }
        // Here the negative button retries and the positive one exits, which is the opposite of
        // showCheckFailDialog.
        mFailDialog = NormalDialog.Builder(this)
            .setMessage(msg)
            .setTitle(title)
            .setNegativeButton(
                "再试一次",
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    startCheckFace()
                }).setPositiveButton(
                otherType,
                DialogInterface.OnClickListener { dialog, _ ->

                    setResult(Constants.Cont.ACTIVITY_RESULT)

                    finish()
                    dialog?.dismiss()
                }).create()
        // Touching outside cannot dismiss it, so the user must choose retry or exit.
        mFailDialog?.setCanceledOnTouchOutside(false)
        mFailDialog?.show()
    }

    /**
     * 失败提示弹框
     */
    fun showCheckFailDialog(title: String, msg: String?) {

        if (isFinishing) return

        if (mFailCheckFaceDialog != null) {
            mFailCheckFaceDialog!!.dismiss()
        }
        // The positive button retries. Cancel finishes without setting a result.
        mFailCheckFaceDialog = NormalDialog.Builder(this)
            .setMessage(msg)
            .setTitle(title)
            .setPositiveButton("再试一次",
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    startCheckFace()
                }).setNegativeButton(
                "取消",
                DialogInterface.OnClickListener { dialog, _ ->
                    finish()
                    dialog?.dismiss()
                }).create()
        mFailCheckFaceDialog?.setCanceledOnTouchOutside(false)
        mFailCheckFaceDialog?.show()
    }


    /**
     * 异常提示弹框
     */
    private fun showCautionDialog(message: String?) {

        // The dialog is created once and reused. Message, label and listener are reset on every
        // call, and its button closes the screen.
        if (mCautionDialog == null) mCautionDialog = CautionDialog(this@STFaceCheckActivity)

        if (mCautionDialog!!.isShowing) mCautionDialog?.dismiss()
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
     * 异常提示弹框2
     */
    private fun showCautionDialog2(message: String?) {

        // Built the same way as mCautionDialog, but its button restarts detection instead of
        // closing.
        if (mCautionDialog2 == null) mCautionDialog2 = CautionDialog(this@STFaceCheckActivity)

        if (mCautionDialog2!!.isShowing) mCautionDialog2?.dismiss()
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

    private fun getIntentData() {
        mType = intent.getStringExtra("type")

        // Types 1001 and 1002 take the username from the intent. All others use the last saved
        // login name.
        when (mType) {
            "1001", "1002" -> mUserName =
                intent.getStringExtra("userName")
            else -> mUserName = getUserHisName()
        }
    }

    private fun getUserHisName(): String {
        val historyUserName = LoginUtil.getHistoryUserName(this)
        // Returns an empty string when no history name is saved or it is empty.
        return if (historyUserName != null && StringUtil.isNotEmpty(
                historyUserName.toString()
            )
        ) historyUserName.toString() else ""
    }

    override fun onDestroy() {
        super.onDestroy()

        LogUtils.d("zc", "关闭 onDestroy  4")
        // Answers still under way are dropped with the screen.
        mLoginDisposable?.dispose()
        mSnapshotDisposable?.dispose()

        // The helper is stopped and its listener cleared before the preview is stopped and
        // released.
        SilentLivenessUtil.getInstance().stop()
        SilentLivenessUtil.getInstance().clearListener()
        findViewById<SenseCameraPreview>(R.id.mCameraPreviewView)!!.stop()
        findViewById<SenseCameraPreview>(R.id.mCameraPreviewView)!!.release()
    }


    /**
     * Counts down from 30000 ms in 1000 ms ticks. The value first goes below zero on the 31st tick
     * (-1000), so the timeout fires after about 31 s. It then cancels the timer, stops detection
     * and offers a retry, unless the activity is finishing; a finishing activity only cancels it,
     * on its next tick.
     */
    private fun startCountdown() {
        // Any earlier timer is cancelled so only one countdown runs per startCheckFace.
        RxTimerUtil.cancel()
        var time = 30000

        RxTimerUtil.interval(1000L, object : RxTimerUtil.IRxNext {
            override fun doNext(number: Long) {
                time -= 1000
                if (time < 0 || isFinishing) {
                    RxTimerUtil.cancel()
                    if (!isFinishing) {
                        stopCheckFace()
                        showCheckFailDialog("验证失败", "人脸识别超时，请重试")
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return com.solrotra.gxbworker.R.layout.activity_gjt_liveness_silent
    }

    override fun reBegin(resultCode: ResultCode) {
    }
}
