/*
 * Error callback for the member-info request. On failure, nothing in this handler touches the
 * stored member info or skin settings.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle

/**
 * @FileName:com.solrotra.hjtworker.MemberInfoErrorHandler
 * @Description:会员信息错误
 */

internal object MemberInfoErrorHandler: (ExceptionHandle.ResponeThrowable) -> Unit {

    override fun invoke(it: ExceptionHandle.ResponeThrowable) {

    }
}
