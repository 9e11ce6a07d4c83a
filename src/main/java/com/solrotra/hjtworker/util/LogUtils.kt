package com.solrotra.hjtworker.util

import android.util.Log

/**
 * 日志：isDebug 为 false 时不输出
 */
object LogUtils {
    @JvmField
    var isDebug = true
    private const val TAG = "hjtworker"

    @JvmStatic fun d(msg: Any?) = d(TAG, msg)
    @JvmStatic fun d(tag: String?, msg: Any?) { if (isDebug) Log.d(tag ?: TAG, msg.toString()) }
    @JvmStatic fun i(msg: Any?) = i(TAG, msg)
    @JvmStatic fun i(tag: String?, msg: Any?) { if (isDebug) Log.i(tag ?: TAG, msg.toString()) }
    @JvmStatic fun w(msg: Any?) = w(TAG, msg)
    @JvmStatic fun w(tag: String?, msg: Any?) { if (isDebug) Log.w(tag ?: TAG, msg.toString()) }
    @JvmStatic fun w(tag: String?, msg: Any?, t: Throwable?) { if (isDebug) Log.w(tag ?: TAG, msg.toString(), t) }
    @JvmStatic fun e(msg: Any?) = e(TAG, msg)
    @JvmStatic fun e(tag: String?, msg: Any?) { if (isDebug) Log.e(tag ?: TAG, msg.toString()) }
}
