/*
 * Runs the same frame-by-frame face detection as a bound service, but the background loop starts
 * only once the face SDK reports a successful setup. The binder's setData and the loop share four
 * volatile fields: isChecking keeps the loop alive, mData holds the frame, isGetNewImgData marks
 * it as unprocessed, and isRuning marks that it is being read. Both a checkFace result and a
 * no-pixels result are posted under FACE_CHECK2, and setup success under its own event code.
 * Clearing isChecking, on unbind or on SDK failure, ends the loop.
 */
package com.welrivik.faceCheck

import android.app.Service
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.CameraBitmapUtil
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.faceUtil.FaceUtil

import org.greenrobot.eventbus.EventBus

class FaceCheckService2: Service() {

    companion object {
        private const val TAG = "脸部识别服务2"
    }

    /**
     * Binding only starts SDK setup; until onSuccess starts the loop, isChecking stays false and
     * setData drops every frame.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.d(TAG, "onBind")
        initSdk()
        return FaceCheckBinder()
    }

    // The flags and the frame are shared by the binder's caller and the detection thread.
    @Volatile
    private var isChecking = false

    /**
     * The flag is set before the thread starts, so frames are accepted from now until onUnbind or
     * onError clears it.
     */
    private fun startCheckFace() {
        isChecking = true
        Log.d(TAG, "开启循环检测人脸")

        object : Thread() {
            override fun run() {
                super.run()

                while (isChecking) {
                    // A frame is taken only after setData has marked it new; isRuning then blocks
                    // setData from replacing it while it is being read.
                    if (isGetNewImgData && mData != null) {
                        isRuning = true
                        try {

                            // isChecking may have been cleared since the loop test; returning ends
                            // the thread, and the finally block still resets both flags.
                            if (!isChecking) return

                            // 脸部识别
                            val pixels = CameraBitmapUtil.getPixelsBGR(mData!!)

                            if (pixels != null) {
                                // A one-element position array is passed to checkFace, whose
                                // return value is logged and posted as text together with the
                                // bitmap.
                                val facePositions = THFI_FacePos().toArray(1) as Array<THFI_FacePos>
                                val size = FaceUtil.getInstance()
                                    .checkFace(
                                        0.toShort(),
                                        pixels,
                                        24,
                                        mData!!.width,
                                        mData!!.height,
                                        facePositions,
                                        2,
                                        360
                                    )
                                Log.d(TAG, "处理图片 脸部识别 $size")
                                EventBus.getDefault().post(MessageEvent(EventCode.FACE_CHECK2, size.toString(), mData))
                            } else {
                                // The continue below still passes through the finally block, so
                                // the flags are reset and the next frame can be stored.
                                EventBus.getDefault().post(MessageEvent(EventCode.FACE_CHECK2, "0", mData))
                                // No pixel data: this frame is skipped and detection goes on
                                continue
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A toast needs a looper, which this thread has not: it is shown on the main thread
                            Handler(Looper.getMainLooper()).post { Toast.makeText(this@FaceCheckService2, "脸部识别失败，请稍后重试", Toast.LENGTH_SHORT).show() }
                        } finally {
                            // Resetting both flags after every frame, even a failed one, lets
                            // setData accept the next bitmap; a frame sent while this one was
                            // being read was already discarded.
                            isRuning = false
                            isGetNewImgData = false
                        }
                    }
                }
                Log.d(TAG, "服务器已停止")
            }
        }.start()
    }

    inner class FaceCheckBinder: Binder() {

        /**
         * Keeps a frame only when no frame is being read, the bitmap is non-null and the loop has
         * been started; any other call is ignored without notice.
         */
        fun setData(data: Bitmap?) {
            if (!isRuning) {
                if (data != null) {
                    if (isChecking) {
                        mData = data
                        isGetNewImgData = true
                        Log.d(TAG, "收到图片")
                    }
                }
            }
        }
    }

    @Volatile
    private var isGetNewImgData: Boolean = false

    @Volatile
    private var mData: Bitmap? = null

    @Volatile
    private var isRuning: Boolean = false

    override fun unbindService(conn: ServiceConnection?) {
        super.unbindService(conn)
        Log.d(TAG, "unbindService")

    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")

    }

    private fun initSdk() {
        FaceUtil.getInstance().setOnInitFaceSDKListener(object : FaceUtil.InitFaceSDKListener {
            override fun onSuccess() {
                EventBus.getDefault().post(MessageEvent(EventCode.FACE_CHECK_SKDK_INIT_SUCCESS2, "初始化成功", ""))
                // Starting here ties the loop to a successful SDK setup; if setup fails,
                // isChecking stays false and no loop is started.
                startCheckFace()
            }

            override fun onError(msg: String) {
                EventBus.getDefault().post(MessageEvent(EventCode.FACE_CHECK_SKDK_INIT_FAIL, msg, ""))
                // Clearing isChecking makes a running loop exit and makes setData refuse frames.
                isChecking = false
            }

        }).build(this)

    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        super.onDestroy()

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        Log.d(TAG, "onStart")

    }

    override fun onUnbind(intent: Intent): Boolean {
        Log.d(TAG, "onUnbind")
        // Stops the loop; a frame already being read finishes first, and later setData calls are
        // ignored.
        isChecking = false
        return super.onUnbind(intent)
    }
}
