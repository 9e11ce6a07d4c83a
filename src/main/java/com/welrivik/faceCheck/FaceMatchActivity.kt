/*
 * Runs a camera face check. It binds FaceCheckService and waits for a sticky EventBus message
 * saying the service is ready, then keeps taking snapshots and passing each decoded bitmap to the
 * service binder. The service reports a face count through a FACE_CHECK event. Exactly one face
 * sends that bitmap to the server along with mUserName and mType; zero faces or several faces
 * trigger another snapshot. A match returns a scan token, and mType decides what to do with it:
 * log in, open password reset, or return the token as a result. A 30-second countdown, a pause or
 * a server error stops the loop and shows a dialog whose retry restarts it.
 */
package com.welrivik.faceCheck

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Bundle
import android.os.IBinder
import android.view.View

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.gxbworker.R
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.login.forgotpwd.ForgotPwdActivity
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.network.subscriber.ExceptionHandle
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.ImageHandle
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.RxTimerUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.dialog.CautionDialog
import com.solrotra.hjtworker.widget.dialog.NormalDialog
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.CameraView
import com.umeng.analytics.MobclickAgent

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login_face_camera.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FaceMatchActivity : MyBaseActivity(), ServiceConnection {

    /**
     * Sent as loginName in both requests: from the intent for types 1001 and 1002, otherwise the
     * saved history name, which may be empty.
     */
    private var mUserName = ""
    //扫脸类型，由 intent 的 type 传入：1001-登录；1002-找回密码
    private var mType = "1001"
    /*
    * 照片宽高
    */
    private var mFacePicWidth = 300
    private var mFacePicHeight = 300
    /**
     * Set by onPause and by countdown expiry, both of which stop the camera; onResume and every
     * retry button read it to decide whether cameraView.start() must run before the next snapshot.
     */
    private var isOnPause = false
    /**
     * Holds whichever request was started last, the face match or the login, so onDestroy can
     * dispose it.
     */
    private var mLoginDisposable: Disposable? = null
    /**
     * Each dialog field is recreated on every show, after the previous instance is dismissed, so
     * at most one of each kind is visible.
     */
    private var mFailDialog: NormalDialog? = null
    private var mFailCheckFaceDialog: NormalDialog? = null

    override fun onInitView(savedInstanceState: Bundle?) {
        // Integer division happens before the multiply: for a 1080-pixel-wide display, 1080 / 5 =
        // 216 and 216 * 3 = 648, giving a 648x648 size.
        mFacePicHeight = windowManager.defaultDisplay.width / 5 * 3
        mFacePicWidth = mFacePicHeight
        // Intent data is read first so that mType and mUserName are set before any event can reach
        // faceMatch.
        getIntentData()
        initTitle()
        registerEventBus()
        initCameraView()
        initService()
    }

    private fun initCameraView() {
        cameraView.setPlaySounds(false)
        cameraView.setJpegQuality(80)
        // Each JPEG delivered here is decoded and pushed to the service; if the binder has not
        // connected yet, mBinder is null and that frame is dropped.
        cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(jpeg: ByteArray) {
                CameraUtils.decodeBitmapCompress(jpeg, object : CameraUtils.BitmapCallback {
                    override fun onBitmapReady(bitmap: Bitmap?) {
                        mBinder?.setData(bitmap)
                        // The placeholder image is hidden once a frame has been decoded.
                        imageViewShow.visibility = View.GONE
                    }
                })
            }
        })
    }

    private fun getIntentData() {
        mType = intent.getStringExtra("type")
        when (mType) {
            //登录、找回密码：用户名由 intent 传入
            "1001", "1002" -> {
                mUserName = intent.getStringExtra("userName")
            }
            else -> {//其他：取本地历史用户名
                // Any type other than 1001 or 1002 falls back to the locally stored user name.
                mUserName = getUserHisName()
            }
        }
    }

    /**
     * Returns an empty string when no history name is stored or it is empty.
     */
    private fun getUserHisName(): String {
        val userName = LoginUtil.getHistoryUserName(this)
        if (userName != null && StringUtil.isNotEmpty(userName.toString()))
            return userName.toString()
        return ""
    }

    /*
   *初始化人脸识别服务
    */
    private fun initService() {
        // The loading dialog stays up until the service posts either the init-success or the
        // init-fail event.
        showLoadingDialog()
        textViewTip.text = "正在初始化，请稍后 ..."
        val intent = Intent(this, FaceCheckService::class.java)
        // BIND_AUTO_CREATE creates the service if needed; the binder then arrives in
        // onServiceConnected.
        bindService(intent, this, BIND_AUTO_CREATE)
    }

    private fun initTitle() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar)
                .statusBarDarkFont(true, 0.2f)
                .init()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_login_face_camera
    }

    /**
     * Because the subscription is sticky, an init result posted before this activity registered is
     * still delivered. The handler runs on the main thread, so it updates views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 100)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.FACE_CHECK -> {
                // The message carries the number of faces found. For example, "1" sends the bitmap
                // for matching, "2" shows the move-closer tip and retakes, and "0" shows the
                // no-face tip and retakes.
                val resultTotal = msg.message.toInt()
                if (resultTotal == 1) {
                    textViewFaceTip.visibility = View.GONE
                    LogUtils.d("检测到人脸")
                    faceMatch(msg.data as Bitmap)
                } else if (resultTotal > 1) {
                    textViewFaceTip.text = "请靠近摄像头"
                    textViewFaceTip.visibility = View.VISIBLE
                    // This retake closes the loop snapshot, service, FACE_CHECK event, snapshot,
                    // which repeats until exactly one face is seen, the countdown expires, or the
                    // activity finishes.
                    captureSnapshot()
                } else {
                    textViewFaceTip.text = "没有检测到脸"
                    textViewFaceTip.visibility = View.VISIBLE
                    captureSnapshot()
                }
            }
            // SDK ready: the countdown and the first snapshot start the detection loop.
            EventCode.FACE_CHECK_SKDK_INIT_SUCCESS -> {
                LogUtils.d("acticity  +  收到初始化成功的消息，开始启动截图和启动定时任务")
                textViewTip.text = "拿起手机，眨眨眼"
                dismissLoadingDialog()
                //启动定时任务
                startCountdown()
                //开始截图
                captureSnapshot()
            }
            EventCode.FACE_CHECK_SKDK_INIT_FAIL -> {
                dismissLoadingDialog()
                toast("初始化人脸识别SDK失败," + msg.message)
                finish()
            }
            // postLogin posts this event after a successful login, and this activity closes itself
            // when it receives it.
            EventCode.FACE_CHECK_LOGIN_SUCCESS -> {
                finish()
            }
            EventCode.FACE_RESET_PWD_SUCCESS -> {
                finish()
            }
            else -> {
            }
        }
    }

    /*
    * 截图
     */
    private fun captureSnapshot() {
        // No snapshot is requested once the activity is finishing, so the loop ends there.
        if (!isFinishing) {
            cameraView.captureSnapshot()
        }
    }

    /**
     * mCautionDialog only offers an exit, while mCautionDialog2 offers a retry.
     */
    private var mCautionDialog: CautionDialog? = null

    private var mCautionDialog2: CautionDialog? = null

    private var mSnapshotDisposable: Disposable? = null

    /**
     * 发送图片进行人脸比对
     */
    private fun faceMatch(bmp: Bitmap) {
        // The countdown is cancelled while the request is in flight, so a timeout cannot fire in
        // the middle of a match.
        showLoadingDialog()
        RxTimerUtil.cancel()
        val map = HashMap<String, String>()
        map["loginName"] = mUserName
        val bmpBase64 = ImageHandle.bitmapToBase64(bmp)
        map["photo"] = bmpBase64
        map["type"] = mType
        // On success an analytics event is logged before the token is checked.
        mLoginDisposable = NetWorkUtil.create().faceMatch(map).call({
            val eventMap = HashMap<String, String>()
            eventMap["type"] = mType
            eventMap["loginName"] = map["loginName"]!!
            MobclickAgent.onEvent(this, Constants.Cont.EVENT_ID_CHECK_FACE_SUCCESS, eventMap)
            val scanToken = it.data

            // An empty token cannot be used for any follow-up, so the user is told and the
            // activity closes.
            if (StringUtil.isEmpty(scanToken)) {
                toast("token异常，请退出重试")
                dismissLoadingDialog()
                finish()
                return@call
            }
            onSuccessFacematch(scanToken!!)
        }, {
            dismissLoadingDialog()
            onFailFaceMatch(it)
        })
    }

    /**
     * 人脸比对失败后的处理
     */
    private fun onFailFaceMatch(it: ExceptionHandle.ResponeThrowable) {
        // The analytics failure event records the type, the user name and the server message.
        val eventMap = HashMap<String, String?>()
        eventMap["type"] = mType
        eventMap["username"] = mUserName
        eventMap["msg"] = it.message
        MobclickAgent.onEvent(this, Constants.Cont.EVENT_ID_CHECK_FACE_FAIL, eventMap)
        // The dialog depends on both the code and the type. Type 1003 gets the retry/cancel
        // dialog, 1004 gets the retry caution dialog, and other types get showNormalDialog; code
        // 10004 always gets the exit-only caution dialog.
        when (it.code) {
            10100 -> {
                // For code 10100 the server message is replaced with a prompt that shows mUserName
                // formatted by StringUtil.idcardFormat.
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

                    "1004" ->
                        showCautionDialog2("操作超时，登录失败，${it.message}")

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
     * 人脸比对成功后的处理
     */
    private fun onSuccessFacematch(scanToken: String) {
        // The type chooses where the token goes; a type that matches no branch does nothing here.
        when (mType) {
        //登录
            "1001" -> {
                // For 1001 the loading dialog stays up through the login request.
                postLogin(scanToken)
            }
        //找回密码
            "1002" -> {
                dismissLoadingDialog()
                val intent = Intent()
                intent.putExtra("faceToken", scanToken)
                intent.putExtra("username", mUserName)
                // For 1002 this activity stays open under ForgotPwdActivity until
                // FACE_RESET_PWD_SUCCESS arrives.
                toActivity(ForgotPwdActivity::class.java, intent)
            }
            "1003" -> {
                // 1003 posts an event without the token, while 1004 below puts the token in the
                // event's data. Neither adds the token to the result intent.
                EventBus.getDefault().post(MessageEvent(EventCode.ON_CHECK_FACE_SUCCESS_START, "扫脸成功", ""))
                setResult(ConstantsActivity.Cont.RESULT_FACE_MATCH)
                finish()
            }
            "1004" -> {
                EventBus.getDefault().post(MessageEvent(EventCode.ON_CHECK_FACE_SUCCESS_END, "扫脸成功", scanToken))
                setResult(ConstantsActivity.Cont.RESULT_FACE_MATCH)
                finish()
            }
            "1005" -> {
                dismissLoadingDialog()
                // 1005 delivers the token twice, in the event and in the result intent.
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
                // 1007 is the only result that also carries the user name.
                intent.putExtra("username", mUserName)
                setResult(ConstantsActivity.Cont.RESULT_FACE_MATCH, intent)
                finish()
            }
        }
    }

    /*
    * 异常弹窗
    */
    private fun showCautionDialog(message: String?) {
        // One dialog is created lazily and reused, and its message and listener are reset on every
        // call.
        if (null == mCautionDialog) {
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
        // Touching outside is disabled, so the button is the only way out, and it finishes the
        // activity.
        mCautionDialog?.setCanceledOnTouchOutside(false)
        mCautionDialog?.show()
    }

    /*
   * 异常弹窗
   */
    private fun showCautionDialog2(message: String?) {
        if (null == mCautionDialog2) {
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
                // If the camera was stopped by a pause or a timeout, it is restarted before the
                // snapshot.
                if (isOnPause) {
                    cameraView.start()
                    captureSnapshot()
                } else {
                    captureSnapshot()
                }
                // Each retry gets a fresh 30-second window.
                startCountdown()
            }
        })
        mCautionDialog2?.setCanceledOnTouchOutside(false)
        mCautionDialog2?.show()
    }

    /**
     * 进行登录 请求网络
     */
    private fun postLogin(scanToken: String) {
        val map = HashMap<String, String>()
        map["loginName"] = mUserName
        // The fixed login type "2" marks a login made with the scan token instead of a password.
        map["type"] = "2"
        map["scanToken"] = scanToken

        mLoginDisposable = NetWorkUtil.create().postLogin(map).call({
            dismissLoadingDialog()
            LoginUtil.saveToken(token = it.data.toString())
            // Saving the name lets later launches with other types find it through getUserHisName.
            LoginUtil.saveHistoryUserName(this, map["loginName"]!!)
            toActivity(MainActivity::class.java)
            MobclickAgent.onEvent(this, Constants.Cont.EVENT_ID_CHECK_FACE_SUCCESS)
            // Subscribers to this event, including this activity's event(), react to the login;
            // this one closes itself.
            EventBus.getDefault().post(MessageEvent(EventCode.FACE_CHECK_LOGIN_SUCCESS, "", ""))
        }, {
            dismissLoadingDialog()
            // Login errors: 10004 gets the exit-only dialog, 40000 gets the retry dialog, and any
            // other code gets a generic exit-only message.
            when (it.code) {
                10004 -> {
                    showCautionDialog(it.message)
                }
                40000 -> {
                    showNormalDialog("操作超时，登录失败", it.message)
                }
                else -> {
                    showCautionDialog("登录失败，请稍后重试")
                }
            }
        })
    }

    /**
     * 操作失败
     */
    private fun showNormalDialog(title: String, msg: String?) {
        if (isFinishing) return
        // Only the login type labels the exit button as another login method.
        val strBtn = if (mType == "1001") "其他登录方式" else "取消"
        mFailDialog?.dismiss()
        mFailDialog = NormalDialog.Builder(this)
                .setMessage(msg)
                .setTitle(title)
                .setNegativeButton("再试一次", DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    if (isOnPause) {
                        cameraView.start()
                        captureSnapshot()
                    } else {
                        captureSnapshot()
                    }
                    startCountdown()
                })
                .setPositiveButton(strBtn, DialogInterface.OnClickListener { dialog, _ ->
                    setResult(Constants.Cont.ACTIVITY_RESULT)
                    finish()
                    dialog?.dismiss()
                }).create()
        mFailDialog?.setCanceledOnTouchOutside(false)
        mFailDialog?.show()
    }

    /**
     * 抓拍失败重新抓拍
     */
    private fun showCheckFailDialog(title: String, msg: String?) {
        if (isFinishing) return
        mFailCheckFaceDialog?.dismiss()
        mFailCheckFaceDialog = NormalDialog.Builder(this)
                .setMessage(msg)
                .setTitle(title)
                .setPositiveButton("再试一次", DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    if (isOnPause) {
                        cameraView.start()
                        captureSnapshot()
                    } else {
                        captureSnapshot()
                    }
                    startCountdown()
                })
                .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ ->
                    finish()
                    dialog?.dismiss()
                }).create()
        mFailCheckFaceDialog?.setCanceledOnTouchOutside(false)
        mFailCheckFaceDialog?.show()
    }

    /**
     * Pausing stops the countdown and the camera, and the flag makes the next resume treat the
     * check as interrupted.
     */
    override fun onPause() {
        super.onPause()
        isOnPause = true
        RxTimerUtil.cancel()
        mSnapshotDisposable?.dispose()
        cameraView.stop()
    }

    override fun onResume() {
        super.onResume()
        // After a pause, the check is not silently resumed; a dialog offers a retry, whose handler
        // restarts the camera. The first resume after creation only starts the camera.
        if (isOnPause) {
            when (mType) {
                "1003",
                "1004",
                "1005",
                "1006",
                "1007" -> {
                    showCheckFailDialog("", "验证中断")
                }
                else -> {
                    showNormalDialog("", "验证中断")
                }
            }
        } else {
            cameraView.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The service bound in initService is released here, and the timer and camera are torn
        // down.
        unbindService(this)
        RxTimerUtil.cancel()
        cameraView.destroy()
        mLoginDisposable?.dispose()
    }

    /**
     * Null until the service connects; onServiceDisconnected leaves it unchanged.
     */
    var mBinder: FaceCheckService.FaceCheckBinder? = null

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        mBinder = service as FaceCheckService.FaceCheckBinder?
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }

    /**
     * 开始倒计时
     */
    private fun startCountdown() {
        /*
            每次开始倒计时
            先去除掉老的倒计时
            避免重复倒计时
        */
        //倒计时30s
        var timeOutValue = 1000 * 30
        // cancel() takes no handle, so any earlier countdown is stopped before a new interval
        // starts, keeping only one countdown active.
        RxTimerUtil.cancel()
        RxTimerUtil.interval(1000, object : RxTimerUtil.IRxNext {
            override fun doNext(number: Long) {
                //倒计时结束后,更新UI
                timeOutValue -= 1000
                if (timeOutValue < 0) {
                    RxTimerUtil.cancel()
                    // The flag is set so that the retry handler restarts the stopped camera.
                    isOnPause = true
                    if (!isFinishing) {
                        //停止摄像头
                        cameraView.stop()
                        // The interruption dialog follows the same split as onResume: types 1003
                        // to 1007 get the retry/cancel dialog, and the others get
                        // showNormalDialog.
                        when (mType) {
                            "1003",
                            "1004",
                            "1005",
                            "1006",
                            "1007" -> {
                                showCheckFailDialog("", "验证中断")
                            }
                            else -> {
                                showNormalDialog("", "验证中断")
                            }
                        }
                    }
                }
            }
        })
    }
}
