/*
 * Extensions that subscribe an RxJava Observable with a success lambda and a failure lambda taking
 * ExceptionHandle.ResponeThrowable; call sets the threading, then mySubscribe adapts both lambdas
 * to RxJava callbacks.
 */
package com.solrotra.hjtworker.extension

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle
import com.solrotra.hjtworker.network.subscriber.MyConsumer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

/**
 * Upstream work runs on the io scheduler; onSuccess and onFail are delivered on the Android main
 * thread.
 */
fun <T : Any> Observable<T>.call(onSuccess: (T) -> Unit, onFail: (ExceptionHandle.ResponeThrowable) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).mySubscribe(onSuccess, onFail)
}

fun <T> Observable<T>.mySubscribe(
    onSuccess: (T) -> Unit,
    onFail: (ExceptionHandle.ResponeThrowable) -> Unit
): Disposable {
    // Completion and onSubscribe are ignored; errors reach onFail through the MyConsumer onError
    // override.
    return this.subscribe(Consumer {
        onSuccess(it)
    }, object : MyConsumer {
        override fun accept(e: Throwable) {
            super.accept(e)
        }

        override fun onError(handleException: ExceptionHandle.ResponeThrowable) {//错误回调
            onFail(handleException)
        }
    }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
}
