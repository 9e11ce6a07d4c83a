/*
 * Lets an RxJava error callback implement only onError and receive the exception already mapped by
 * ExceptionHandle.
 */
package com.solrotra.hjtworker.network.subscriber

import io.reactivex.functions.Consumer

/**
 *  Description: 异常处理类
 */
interface  MyConsumer :Consumer<Throwable>{
    fun onError(handleException: ExceptionHandle.ResponeThrowable)
    override fun accept(e: Throwable) {
        onError(ExceptionHandle.handleException(e))
    }
}
