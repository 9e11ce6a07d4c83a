/*
 * Games error callback; invoke receives a ResponeThrowable and does nothing with it.
 */
package com.solrotra.hjtworker.fragment

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle

/**
 * 首页游戏执行结果
 */
object MyGamesErrorHandler : (ExceptionHandle.ResponeThrowable) -> Unit {

    override fun invoke(it: ExceptionHandle.ResponeThrowable) {
    }
}
