/*
 * Failure callback for the face-recognition status request: any error sets the shared
 * CHECK_FACE_SERVICE flag to false.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.network.subscriber.ExceptionHandle
import com.solrotra.hjtworker.util.Constants

/**
 * @FileName:com.solrotra.hjtworker.GetFaceStateErrorHandler
 * @Description:获取人脸识别状态失败
 */

internal object GetFaceStateErrorHandler: (ExceptionHandle.ResponeThrowable) -> Unit {

    override fun invoke(it: ExceptionHandle.ResponeThrowable) {
        Constants.Cont.CHECK_FACE_SERVICE = false
    }
}
