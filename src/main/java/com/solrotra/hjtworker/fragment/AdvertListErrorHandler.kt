/*
 * Advert list error callback; invoke receives a ResponeThrowable and does nothing with it.
 */
package com.solrotra.hjtworker.fragment

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle

/**
 * 首页轮播广告执行结果
 */
object AdvertListErrorHandler : (ExceptionHandle.ResponeThrowable) -> Unit {

    override fun invoke(e: ExceptionHandle.ResponeThrowable) {
    }
}
