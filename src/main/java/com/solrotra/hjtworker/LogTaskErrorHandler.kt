/*
 * Error callback for the logTask upload request, a stateless singleton of function type, passed
 * where a ResponeThrowable handler is expected.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle

/**
 * @FileName:com.solrotra.hjtworker.LogTaskErrorHandler
 * @Description:上报logTask
 */

internal object LogTaskErrorHandler: (ExceptionHandle.ResponeThrowable) -> Unit {

    override fun invoke(it: ExceptionHandle.ResponeThrowable) {

    }
}
