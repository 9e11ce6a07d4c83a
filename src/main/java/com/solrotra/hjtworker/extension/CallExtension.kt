package com.solrotra.hjtworker.extension

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 非扩展写法的请求：io 线程请求，主线程回调，错误统一为 ResponeThrowable
 */
fun <T : Any> call(
    watch: Observable<T>,
    success: (T) -> Unit,
    error: (ExceptionHandle.ResponeThrowable) -> Unit
): Disposable = watch.call(success, error)

/**
 * 同上，参数名为 onNext/onError；传入 disposables 时把订阅加进去，便于页面销毁时统一取消
 */
fun <T : Any> call(
    observable: Observable<T>,
    onNext: (T) -> Unit,
    onError: (ExceptionHandle.ResponeThrowable) -> Unit,
    disposables: CompositeDisposable? = null
): Disposable = observable.call(onNext, onError).also { disposables?.add(it) }
