package com.solrotra.hjtworker.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 定时器（每个实例各自持有订阅），doNext 在主线程回调
 */
class RxTimerUtil2 {
    private var mDisposable: Disposable? = null

    interface IRxNext {
        fun doNext(number: Long)
    }

    /** 每隔 milliseconds 毫秒执行一次 */
    fun interval(milliseconds: Long, next: IRxNext) {
        cancel()
        mDisposable = Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { next.doNext(it) }
    }

    /** milliseconds 毫秒后执行一次 */
    fun timer(milliseconds: Long, next: IRxNext) {
        cancel()
        mDisposable = Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { next.doNext(it) }
    }

    fun cancel() {
        mDisposable?.let { if (!it.isDisposed) it.dispose() }
        mDisposable = null
    }
}
