/*
 * Flavor checks test a fixed string against hard-coded arrays, so each result is constant.
 */
package com.solrotra.hjtworker.util

class FlavorUtil {
    companion object {
        fun checkNewHome(): Boolean {
            return "gxb" in arrayOf("gx")
        }


        fun checkOcr(): Boolean {
            return "gxb" in arrayOf("yn","xj")
        }
    }
}
