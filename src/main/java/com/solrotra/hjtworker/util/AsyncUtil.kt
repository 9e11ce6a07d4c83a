/*
 * Wraps a callback-style producer in an RxJava pipeline, so blocking work runs on the io scheduler
 * and each emitted Int reaches onNext on the main thread; errors are only logged.
 */
package com.solrotra.hjtworker.util

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 在 io 线程执行 work，结果在主线程交给 onNext
 */
object AsyncUtil {
    @JvmStatic
    fun async(work: ObservableOnSubscribe<Int>, onNext: Consumer<Int>): Disposable =
        Observable.create(work)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext, Consumer { LogUtils.e("AsyncUtil", it.toString()) })
}
