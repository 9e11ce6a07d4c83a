/*
 * Watches through the front camera that the learner stays in view during a lesson, using the
 * SenseTime silent liveness SDK. The constructor opens the camera at 320x240 and makes this object
 * the frame callback, then builds the SDK three seconds later on a timer. startCheckFace starts
 * the preview and opens the mStartInputData gate. onPreviewFrame then passes at most one frame
 * every three seconds to checkFace, cropped to the overlay's mask. The listener stops the video
 * player and checking after two no-face results in a row. Errors and finished detections restart
 * checking, and release cancels the timer before freeing the camera and clearing the SDK listener.
 */
package com.solrotra.hjtworker.home.lesson

import android.graphics.Rect
import android.hardware.Camera
import android.os.SystemClock

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.android.framework.base.BaseActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.RxTimerUtil
import com.sensetime.liveness.silent.ui.camera.SenseCamera
import com.sensetime.liveness.silent.ui.camera.SenseCameraPreview
import com.sensetime.liveness.silent.util.OnLivenessListenerPage
import com.sensetime.liveness.silent.util.SilentLivenessUtil
import com.sensetime.liveness.silent.view.SilentLivenessOverlayView
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion

import java.lang.ref.WeakReference

/**
 * 本地人脸检测
 */
class LocalCheckFace(activity: BaseActivity) : Camera.PreviewCallback,
    SenseCameraPreview.StartListener {

    /**
     * Built in initCamera and later dereferenced with !!, so the camera must be built before any
     * frame arrives.
     */
    private var mSenseCamera: SenseCamera? = null
    /**
     * Gate for onPreviewFrame: true between startCheckFace and stopCheckFace.
     */
    private var mStartInputData = false
    /**
     * Compared with SystemClock.elapsedRealtime(); starting at 0 lets the first frame through at
     * once.
     */
    private var lastStatusUpdateTime: Long = 0//最后一次检查人脸时间
    /**
     * Counts consecutive no-face statuses and is reset by any other state or by stopCheckFace.
     */
    private var mDismissFaceCount = 0//失去人脸后的统计

    /**
     * Every use dereferences it with !!, so the activity must stay set for this object's lifetime.
     */
    var mActivity: BaseActivity? = activity

    init {
        initCamera()
    }

    fun release() {
        // The SDK's delayed start must not come after release.
        RxTimerUtil.cancel()
        // Any exception during release is caught and logged inside releaseCamera, so clearListener
        // still runs.
        releaseCamera()
        SilentLivenessUtil.getInstance().clearListener()
    }

    //初始化相机
    private fun initCamera() {
        //预览结果处理
        val preview = mActivity!!.findViewById<SenseCameraPreview>(R.id.mCameraPreviewView)
        // Camera start failures come back through onFail below.
        preview.setStartListener(this)
        //打开相机
        mSenseCamera = SenseCamera.Builder(mActivity)
            .setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)//前置摄像头
            .setRequestedPreviewSize(320, 240)
            .build()
        // Frames arrive in onPreviewFrame but are ignored until startCheckFace sets
        // mStartInputData.
        mSenseCamera?.setOnPreviewFrameCallback(this)

        //延迟3秒初始化SDK
        RxTimerUtil.interval(3000, object : RxTimerUtil.IRxNext {
            // interval keeps firing, so cancelling after the first tick makes this a single
            // delayed call.
            override fun doNext(number: Long) {
                initCameraAndLiveness()
                RxTimerUtil.cancel()
            }
        })
    }

    private fun initCameraAndLiveness() {
        LogUtils.d("初始化相机监控")
        //初始化SDK
        val reference = WeakReference(mLivenessListener)
        SilentLivenessUtil.getInstance().build(mActivity, reference)
    }

    /**
     * 预览回调，将每一帧数据传给Detector，以实现视频流检测
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // 当不回调时直接返回
        if (!mStartInputData) {
            return
        }
        // 限定检测频率 3秒 检查一次
        if (SystemClock.elapsedRealtime() - lastStatusUpdateTime < 3000) {
            return
        }
        LogUtils.d("获得图片数据")
        // The timestamp is set before the check, so a frame that throws still counts toward the
        // three-second throttle.
        lastStatusUpdateTime = SystemClock.elapsedRealtime()
        val width = mSenseCamera!!.previewSize.width
        val height = mSenseCamera!!.previewSize.height
        try {
            // Only the area inside the overlay's mask is checked, after it is converted from view
            // coordinates to picture coordinates; the camera's rotation is passed so the SDK can
            // orient the frame.
            SilentLivenessUtil.getInstance().checkFace(
                data,
                PixelFormat.NV21,
                Size(width, height),
                mActivity!!.findViewById<SenseCameraPreview>(R.id.mCameraPreviewView)
                    .convertViewRectToPicture(mActivity!!.findViewById<SilentLivenessOverlayView>(R.id.mOverlayView)
                        .maskBounds),
                true,
                mSenseCamera!!.rotationDegrees
            )
        } catch (e: Exception) {
            LogUtils.d("检测图片出错 ${e.message}")
        }
    }

    /**
     * 服务回调类，处理相机打开成功与失败
     */
    override fun onFail() {
        LogUtils.d("打开相机失败")
    }

    //停止识别人脸
    fun stopCheckFace() {
        LogUtils.d("停止识别")
        // Reset so that a later restart needs two fresh no-face results before it stops again.
        mDismissFaceCount = 0
        SilentLivenessUtil.getInstance().stop()
        mActivity!!.findViewById<SenseCameraPreview>(R.id.mCameraPreviewView).stop()
        mStartInputData = false
    }

    //开始识别人脸
    fun startCheckFace() {
        LogUtils.d("开启识别")
        // Stopping first makes repeated calls from onError and onDetectOver a clean restart rather
        // than a second start.
        SilentLivenessUtil.getInstance().stop()
        mActivity!!.findViewById<SenseCameraPreview>(R.id.mCameraPreviewView).start(mSenseCamera)
        mStartInputData = true
        SilentLivenessUtil.getInstance().start()
        SilentLivenessUtil.getInstance().setDetectTimeout(1000)
    }

    /**
     * 释放相机
     */
    fun releaseCamera() {
        LogUtils.d("释放人脸")
        try {
            // Each step is in the try, so a failure in one still gets logged instead of breaking
            // release().
            SilentLivenessUtil.getInstance().stop()
            mActivity!!.findViewById<SenseCameraPreview>(R.id.mCameraPreviewView).stop()
            mActivity!!.findViewById<SenseCameraPreview>(R.id.mCameraPreviewView).release()
        } catch (e: Exception) {
            LogUtils.d("releaseCamera 出错 ${e.message}")
        }
    }

    private val mLivenessListener = object : OnLivenessListenerPage {
        //相机启动完毕
        override fun onInitialized() {
            LogUtils.d("初始化人脸成功")
            //设置人脸距离界面显示参数
            SilentLivenessUtil.getInstance().setFaceDistanceRate(0.4f, 0.8f)
        }

        //状态即时更新，如检测结果，距离，遮挡等
        override fun onStatusUpdate(faceState: Int, faceOcclusion: FaceOcclusion, faceDistance: Int) {
            LogUtils.d("onStatusUpdate  FaceState = $faceState" + "   + FaceDistance  = $faceDistance" + " + FaceOcclusion  = $faceOcclusion")
            //检测不到人脸时累计次数
            if (faceState == -1 || faceState == 1) {
                mDismissFaceCount++
            } else {
                mDismissFaceCount = 0
            }
            if (mDismissFaceCount >= 2) {
                // The player is paused before checking stops, so the video does not keep running
                // while the learner is away.
                mActivity!!.findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).onStop()
                stopCheckFace()
                mActivity!!.toast("检测不到人脸，学习期间请不要离开")
            }
        }

        override fun onError(resultCode: ResultCode) {
            LogUtils.d("onError  $resultCode")
            // Any SDK error restarts the preview and detection, whether or not checking was
            // running before.
            startCheckFace()
        }

        override fun onDetectOver(
            resultCode: ResultCode,
            bytes: ByteArray,
            list: List<ByteArray>,
            rect: Rect
        ) {
            LogUtils.d("onDetectOver  $resultCode")
            // Each finished detection starts a new one, so checking runs in a loop until
            // stopCheckFace or release.
            startCheckFace()
        }
    }


}
