/*
 * Function object meant for banner request errors; it takes the ResponeThrowable and ignores it.
 */
package com.solrotra.hjtworker.fragment

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle

/**
 * banner错误
 */
object BannerErrorCallback : (ExceptionHandle.ResponeThrowable) -> Unit {
    override fun invoke(it: ExceptionHandle.ResponeThrowable) {

    }
}
