package com.solrotra.hjtworker.util

/**
 * 全局唯一的定时器（同一时间只有一个），委托给一个共享的 RxTimerUtil2
 */
object RxTimerUtil {
    private val shared = RxTimerUtil2()

    interface IRxNext {
        fun doNext(number: Long)
    }

    @JvmStatic
    fun interval(milliseconds: Long, next: IRxNext) = shared.interval(milliseconds, wrap(next))

    @JvmStatic
    fun timer(milliseconds: Long, next: IRxNext) = shared.timer(milliseconds, wrap(next))

    @JvmStatic
    fun cancel() = shared.cancel()

    private fun wrap(next: IRxNext) = object : RxTimerUtil2.IRxNext {
        override fun doNext(number: Long) = next.doNext(number)
    }
}
