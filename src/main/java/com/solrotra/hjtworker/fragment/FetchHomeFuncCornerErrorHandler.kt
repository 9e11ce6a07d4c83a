/*
 * Error callback for the home corner query; invoke receives a ResponeThrowable and does nothing.
 */
package com.solrotra.hjtworker.fragment

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle

/**
 * 查询首页各功能所属角标执行结果
 */
object FetchHomeFuncCornerErrorHandler : (ExceptionHandle.ResponeThrowable) -> Unit {

    override fun invoke(it: ExceptionHandle.ResponeThrowable) {

    }
}
