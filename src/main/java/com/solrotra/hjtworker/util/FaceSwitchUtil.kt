/*
 * Chooses which face-check activity class to launch from Constants.Cont.FACE_SDK_TYPE, and
 * getFaceSwitch sets that type from the server: 2 only when the response data is exactly "2",
 * otherwise 1, and also 1 when the request fails.
 */
package com.solrotra.hjtworker.util

import android.graphics.Bitmap
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.thface.THFaceCheckActivity
import com.welrivik.faceCheck.shangtang.STFaceCheck2Activity

class FaceSwitchUtil {
    companion object {
        var captureImage: Bitmap? = null

        fun getFaceType(): Class<*> {
            return when (Constants.Cont.FACE_SDK_TYPE) {
                1 -> STFaceCheck2Activity::class.java
                2 -> THFaceCheckActivity::class.java
                else -> STFaceCheck2Activity::class.java
            }
        }
        /**
         * The JVM getter is named faceType so it does not clash with getFaceType(). The class is
         * recomputed on every read, so it follows later changes to FACE_SDK_TYPE.
         */
        @get:JvmName("faceType") val faceType: Class<*> get() = getFaceType()

        fun getFaceSwitch() {
            NetWorkUtil.create().getFaceSwitch().call({
                Constants.Cont.FACE_SDK_TYPE = if (it.data == "2") {
                    2
                } else {
                    1
                }
            }, {
                Constants.Cont.FACE_SDK_TYPE = 1
            })
        }
    }
}
