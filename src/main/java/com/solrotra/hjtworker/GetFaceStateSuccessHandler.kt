/*
 * Success callback for the face-recognition status request that copies the returned boolean into
 * the shared CHECK_FACE_SERVICE flag; null data becomes false.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.domain.Entity
import com.solrotra.hjtworker.util.Constants

/**
 * @FileName:com.solrotra.hjtworker.GetFaceStateSuccessHandler
 * @Description:获取人脸识别状态返回
 */

internal object GetFaceStateSuccessHandler: (Entity<Boolean>) -> Unit {

    override fun invoke(it: Entity<Boolean>) {
        Constants.Cont.CHECK_FACE_SERVICE = it.data?:false
    }
}
