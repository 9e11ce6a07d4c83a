/*
 * Holds one process-wide detection result in mutable static fields that Java can read without
 * accessors; init resets every field to zero or null.
 */
package com.solrotra.hjtworker.thface

import android.graphics.Bitmap

/**
 * 最近一次检测通过的结果
 */
object FaceBackModel {
    @JvmField var state = 0
    @JvmField var left = 0
    @JvmField var top = 0
    @JvmField var right = 0
    @JvmField var bottom = 0
    @JvmField var imagePath: String? = null
    @JvmField var faceBitmap: Bitmap? = null

    /** 清空 */
    @JvmStatic
    fun init() {
        state = 0; left = 0; top = 0; right = 0; bottom = 0
        imagePath = null
        faceBitmap = null
    }
}
