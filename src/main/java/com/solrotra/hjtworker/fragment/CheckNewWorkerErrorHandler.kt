/*
 * New-worker check error callback; invoke receives a ResponeThrowable and does nothing with it.
 */
package com.solrotra.hjtworker.fragment

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle

/**
 * 检测开工人是否是新人执行结果
 */
object  CheckNewWorkerErrorHandler : (ExceptionHandle.ResponeThrowable) -> Unit {
    override fun invoke(it: ExceptionHandle.ResponeThrowable) {
    }
}
