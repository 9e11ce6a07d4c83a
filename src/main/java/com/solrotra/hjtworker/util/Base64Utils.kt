/*
 * Encodes to a single line with no breaks; decode treats null as empty input.
 */
package com.solrotra.hjtworker.util

import android.util.Base64

/**
 * Base64（不换行）
 */
object Base64Utils {
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    @JvmStatic
    fun decode(s: String?): ByteArray = Base64.decode(s ?: "", Base64.DEFAULT)
}
