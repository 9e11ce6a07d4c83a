/*
 * A lazily created singleton whose only state is the ready flag set by initSDK. initSDK creates
 * the FaceImage folder under the app root on a background thread and reports back on the main
 * thread. checkFaceColors then rates a frame with FaceUtil.frameState and passes the frame and its
 * path on only when the state is 1.
 */
package com.solrotra.hjtworker.thface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.solrotra.hjtworker.util.FileUtil
import com.solrotra.hjtworker.util.faceUtil.FaceUtil
import java.io.File

/**
 * 人脸检测 SDK 封装。厂商引擎在此不可用，替身只检查帧：能解码、有内容、亮度合适即通过，
 * 返回整帧图片和文件路径供上传，人脸比对由后台完成
 */
class FaceCheckSdk private constructor() {

    companion object {
        private val sInstance by lazy { FaceCheckSdk() }

        @JvmStatic
        fun getInstance(): FaceCheckSdk = sInstance
    }

    @Volatile
    private var ready = false

    /** 后台准备帧目录，结果在主线程回调 */
    fun initSDK(context: Context, call: FaceCheckInitCall) {
        val app = context.applicationContext ?: context
        Thread {
            val dir = File(FileUtil.getSDCardAppRootDir(app) + "/FaceImage/")
            // Ready only if the folder exists or was created; a check made before this thread
            // finishes still sees false.
            ready = dir.exists() || dir.mkdirs()
            Handler(Looper.getMainLooper()).post { call.backInit(ready) }
        }.start()
    }

    /** 检测一帧（imagePath 为已保存的帧），在调用线程回调 */
    @Suppress("UNUSED_PARAMETER")
    fun checkFaceColors(context: Context, bitmap: Bitmap?, imagePath: String, cb: FaceCheckCallBack) {
        // When not ready, all five slots stay 0 and bitmap and path are null.
        val result = IntArray(5)
        if (!ready) {
            cb.onBack(null, null, result)
            return
        }
        // A null or recycled bitmap falls back to decoding the saved file.
        val frame = if (bitmap != null && !bitmap.isRecycled) bitmap else BitmapFactory.decodeFile(imagePath)
        result[0] = FaceUtil.frameState(frame)
        if (result[0] == 1 && frame != null) {
            // The box covers the whole frame: left and top stay 0, and right and bottom get the
            // width and height.
            result[3] = frame.width
            result[4] = frame.height
            cb.onBack(frame, imagePath, result)
        } else {
            cb.onBack(null, null, result)
        }
    }
}
