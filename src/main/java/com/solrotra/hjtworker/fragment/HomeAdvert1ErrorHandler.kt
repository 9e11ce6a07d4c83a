/*
 * Home advert error callback; invoke receives a ResponeThrowable and does nothing with it.
 */
package com.solrotra.hjtworker.fragment

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle

/**
 * 首页中部广告执行结果
 */
object HomeAdvert1ErrorHandler : (ExceptionHandle.ResponeThrowable) -> Unit {
    override fun invoke(e: ExceptionHandle.ResponeThrowable) {
    }
}
