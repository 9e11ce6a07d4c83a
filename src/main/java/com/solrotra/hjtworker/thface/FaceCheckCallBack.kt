package com.solrotra.hjtworker.thface

import android.graphics.Bitmap

/**
 * 单帧检测结果：returnArray[0] 为状态（1 通过，0 失败，-3/-4/-9 无人脸，-6 太暗，-7 太亮 …），
 * [1..4] 为人脸框 left、top、right、bottom
 */
fun interface FaceCheckCallBack {
    fun onBack(faceBitmap: Bitmap?, faceFilePath: String?, returnArray: IntArray)
}
