/*
 * Runs a silent face-liveness check on the front camera. onPostCreate builds the SenseCamera and
 * the SDK with mLivenessListener. Once the SDK reports it is initialized, the listener configures
 * detection and starts it. onResume then starts the preview and routes camera frames through
 * onPreviewFrame into checkFace, but only while mStartInputData is true. SDK callbacks update the
 * tip text and raise error toasts or dialogs. They also pass the first captured face image,
 * compressed, to dealAfterCheck.
 */
package com.welrivik.faceCheck.shangtang

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.hardware.Camera
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import com.android.framework.extension.toast
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.RxTimerUtil
import com.otaliastudios.cameraview.CameraUtils
import com.sensetime.liveness.silent.ui.camera.SenseCamera
import com.sensetime.liveness.silent.util.OnLivenessListenerPage
import com.sensetime.liveness.silent.util.SilentLivenessUtil
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion
import kotlinx.android.synthetic.main.activity_gjt_liveness_silent.*
import java.lang.ref.WeakReference

class STFaceCheck2Activity : BaseFaceCheckActivity() {

    /**
     * Stays null until onPostCreate builds it; onPreviewFrame and onResume rely on that having
     * already happened.
     */
    protected var mSenseCamera: SenseCamera? = null

    /**
     * Held in a field because the SDK only receives a WeakReference to it, so the activity keeps
     * it reachable.
     */
    private val mLivenessListener = object : OnLivenessListenerPage {
        override fun onInitialized() {
            mIsInitialized = true
            SilentLivenessUtil.getInstance().setDetectTimeout(3)
            SilentLivenessUtil.getInstance().setFaceDistanceRate(0.4f,0.8f)
            // Detection can begin here or in onResume, whichever comes later; onResume skips
            // start() until mIsInitialized is set.
            startCheckFace()
            dismissLoadingDialog()

            val libraryVersion = SilentLivenessUtil.getInstance().getLibraryVersion()
            val version = SilentLivenessUtil.getInstance().getVersion()
            LogUtils.d(TAG," 版本号  libraryVersion = $libraryVersion  version = $version")
        }
        // Time of the last tip shown, used to throttle onStatusUpdate.
        private var lastStatusUpdateTime = 0L

        override fun onStatusUpdate(
                faceState: Int, faceOcclusion: FaceOcclusion?, faceDistance: Int
        ) {

            LogUtils.d(
                    TAG,
                    "onStatusUpdate  FaceState = $faceState   + FaceDistance  = $faceDistance + FaceOcclusion  = $faceOcclusion"
            )

            // 状态为 0 时不节流，其余状态 300ms 内只刷新一次提示
            if (SystemClock.elapsedRealtime() - lastStatusUpdateTime < 300 &&
                    faceState != 0
            ) {
                // Example: a tip is shown at 1000 ms and state 2 arrives at 1200 ms, so it is
                // dropped. A later one at 1350 ms is shown, because the timestamp only moves when
                // a tip is actually applied.
                return
            }

            // Checks run in priority order: no face first, then distance, then occlusion. A frame
            // with state 3 and distance -1 therefore shows the move-away tip, not the occlusion
            // tip.
            if (faceState == 1 || faceState == 2) {
                textViewFaceTip.text = "请将人脸置于检测框内"
                textViewFaceTip.visibility = View.VISIBLE
            }else{
                if (faceDistance == -1) {
                    textViewFaceTip.text="请移动手机远离面部"
                    textViewFaceTip.visibility = View.VISIBLE
                } else if (faceDistance == 1) {
                    textViewFaceTip.text="请移动手机靠近面部"
                    textViewFaceTip.visibility = View.VISIBLE
                } else if(faceState == 3){
                    textViewFaceTip.text="人脸有遮挡"
                    textViewFaceTip.visibility = View.VISIBLE
                }
                else {
                    textViewFaceTip.text="正在识别，请保持..."
                    textViewFaceTip.visibility = View.VISIBLE
                }
            }
            lastStatusUpdateTime = SystemClock.elapsedRealtime()
        }

        override fun onError(resultCode: ResultCode?) {
            // Clearing this makes onPreviewFrame drop frames until detection is started again.
            mStartInputData = false
            LogUtils.d(TAG, "onError  resultCode = $resultCode")
            LogUtils.e(SilentLivenessUtil.getInstance().getErrorNotice(resultCode))
            when (resultCode) {
                ResultCode.STID_E_DETECT_FAIL -> {
                    runOnUiThread(Runnable {
                        // A detection failure gets a dialog and returns early; every other code
                        // falls through to a toast of the SDK's notice text.
                        showNormalDialog("验证失败", "未通过检测")
                    })
                    return
                }

                else -> {
                }
            }
            // Callbacks may arrive off the main thread, so UI work is posted with runOnUiThread.
            runOnUiThread(Runnable { toast(SilentLivenessUtil.getInstance().getErrorNotice(resultCode)) })

        }

        override fun onDetectOver(
                resultCode: ResultCode?,
                result: ByteArray?,
                imageData: List<ByteArray>?,
                faceRect: Rect?
        ) {
            // Stops the SDK before deciding what to do, so a retry below always restarts from a
            // stopped state.
            stopCheckFace()
            LogUtils.d(
                    TAG, "onDetectOver  ResultCode = $resultCode   "
                    + SilentLivenessUtil.getInstance().getErrorNotice(resultCode)
            )
            if (imageData == null || imageData.isEmpty()) {
                LogUtils.d(TAG, "获取图片失败，重试中。。")
                // An empty or missing image list is treated as a capture glitch and triggers a
                // silent restart rather than a failure.
                startCheckFace()
            } else {
                println("人脸检测rect -> $faceRect")
                when (resultCode) {
                    ResultCode.OK -> {
                        if (!imageData.isEmpty()) {
                            // 从检测结果读取原始的人脸图片
                            val bitmap = BitmapFactory.decodeByteArray(imageData[0], 0, imageData[0].size)
                            // 得到压缩后的图
                            CameraUtils.decodeBitmapCompress(
                                    bitmap,
                                    200,
                                    object : CameraUtils.BitmapCallback {
                                        override fun onBitmapReady(bitmap: Bitmap) {
                                            LogUtils.d("face bitmap width = ${bitmap.width}, height = ${bitmap.height}")
                                            // The compressed bitmap, not the raw decode, is what
                                            // reaches dealAfterCheck.
                                            dealAfterCheck(bitmap)
                                        }
                                    }
                            )
                        }
                    }
                    else -> {
                        // Any non-OK result that still carried images ends in the fail dialog with
                        // no automatic retry.
                        showCheckFailDialog("验证失败", "检测失败")
                    }
                }
            }
        }
    }


    /**
     * 相机预览帧回调，送入活体检测。
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        if (!mStartInputData) return
        // The frame size is read from the camera's negotiated preview size, which may differ from
        // the requested 320x240.
        val width = mSenseCamera!!.previewSize.width
        val height = mSenseCamera!!.previewSize.height
        try {
            LogUtils.d(TAG, "onPreviewFrame 预览图片 ")
            // The overlay mask bounds are converted from view coordinates to picture coordinates,
            // so detection is limited to the on-screen frame. The camera rotation is passed so the
            // SDK can orient the NV21 data.
            SilentLivenessUtil.getInstance().checkFace(
                    data, PixelFormat.NV21, Size(width, height),
                    mCameraPreviewView.convertViewRectToPicture(mOverlayView.maskBounds), true,
                    mSenseCamera!!.rotationDegrees
            )
        } catch (e: Exception) {
            LogUtils.d(TAG, "检测图片出错 " + e.message)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // 获取相机，设置照相头的参数
        mCameraPreviewView.setStartListener(this)
        // Requests a low-resolution front-camera preview.
        mSenseCamera = SenseCamera.Builder(this)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setRequestedPreviewSize(320, 240)
                .build()
        // 初始化SenseID SDK
        SilentLivenessUtil.getInstance().build(this, WeakReference(mLivenessListener))
    }


    override fun onResume() {
        super.onResume()
        LogUtils.d("zc","打开扫脸 onResume  311 - start" )
        // 将SenseCamera传入CameraPreview中，开始相机预览
        mCameraPreviewView.start(mSenseCamera)
        LogUtils.d("zc","打开扫脸 onResume  setOnPreviewFrameCallback - start" )
        // Registers this activity as the frame receiver each time it resumes, after the preview
        // has started.
        mSenseCamera?.setOnPreviewFrameCallback(this)
        // 开始检测人脸
        if (mIsInitialized) {
            LogUtils.d("zc","打开扫脸 onResume  setOnPreviewFrameCallback - SilentLivenessUtil.getInstance().start()" )
            SilentLivenessUtil.getInstance().start()
        } else {
            LogUtils.d("zc","初始化未完成 SilentLivenessUtil.getInstance().start()" )
        }
    }


    override fun onPause() {
        super.onPause()
        // Detection is stopped before the preview so the SDK is not left waiting on frames that
        // will no longer arrive.
        SilentLivenessUtil.getInstance().stop()
        mCameraPreviewView.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        SilentLivenessUtil.getInstance().stop()
        // Detaches the listener so the SDK singleton does not call back into a destroyed activity.
        SilentLivenessUtil.getInstance().clearListener()
        mCameraPreviewView.stop()
        mCameraPreviewView.release()
    }

    /**
     * 停止活体检测
     */
    override fun stopCheckFace() {
        super.stopCheckFace()
        SilentLivenessUtil.getInstance().stop()
    }


    /**
     * Always stops first, then calls start() only when RxTimerUtil's 500 timer fires, so repeated
     * calls restart detection instead of stacking.
     */
    override fun startCheckFace() {
        super.startCheckFace()
        SilentLivenessUtil.getInstance().stop()
        RxTimerUtil.timer(500, object : RxTimerUtil.IRxNext {
            override fun doNext(number: Long) {
                SilentLivenessUtil.getInstance().start()
            }
        })

    }

    override fun getLayoutId(): Int {
        // The layout comes from another module's R class and must contain the views used here,
        // such as mCameraPreviewView and textViewFaceTip.
        return com.solrotra.gxbworker.R.layout.activity_gjt_liveness_silent
    }
}
