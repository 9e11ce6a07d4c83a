package com.solrotra.hjtworker.thface

/**
 * 人脸 SDK 初始化结果
 */
fun interface FaceCheckInitCall {
    fun backInit(success: Boolean)
}
