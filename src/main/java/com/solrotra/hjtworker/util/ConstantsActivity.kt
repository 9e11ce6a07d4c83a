/*
 * Request and result codes for activity launches, each even request code paired with a result one
 * higher, while the screen-shot request has no result. These are plain val rather than const val,
 * so they are read through the companion's getters instead of being inlined.
 */
package com.solrotra.hjtworker.util

class ConstantsActivity {

    companion object Cont {
        val REUQEST_AGREEMENT_SIGN = 30102
        val RESULT_AGREEMENT_SIGN = 30103

        val REUQEST_AGREEMENT_DETAIL = 30104
        val RESULT_AGREEMENT_DETAIL = 30105

        //人脸核对
        val REUQEST_FACE_MATCH = 30106
        val RESULT_FACE_MATCH = 30107

        //截屏
        val REUQEST_SCREEN_SHOT = 30108

    }

}
