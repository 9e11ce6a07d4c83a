/*
 * Identify check error callback; invoke receives a ResponeThrowable and does nothing with it.
 */
package com.solrotra.hjtworker.fragment

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle

/**
 * 判断是否实名认证接口执行结果
 */
object CheckWorkerIdentifyErrorHandler : (ExceptionHandle.ResponeThrowable) -> Unit {
    override fun invoke(it: ExceptionHandle.ResponeThrowable) {
    }
}
