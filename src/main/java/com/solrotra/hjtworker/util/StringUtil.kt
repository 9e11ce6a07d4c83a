package com.solrotra.hjtworker.util

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import java.security.MessageDigest

/**
 * 字符串工具
 */
object StringUtil {

    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()

    @JvmStatic
    fun isNotEmpty(s: CharSequence?): Boolean = !isEmpty(s)

    /** 大陆手机号 */
    @JvmStatic
    fun isMobile(s: String?): Boolean = s != null && MOBILE.matches(s.trim())

    /** MD5 十六进制（大写） */
    @JvmStatic
    fun md5ToHex(s: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((s ?: "").toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02X", it) }
    }

    /** 手机号脱敏：138****1234 */
    @JvmStatic
    fun phoneFormat(s: String?): String {
        if (s == null || s.length < 7) return s ?: ""
        return s.substring(0, 3) + "*".repeat(s.length - 7) + s.substring(s.length - 4)
    }

    /** 身份证号脱敏：保留前 4 位和后 4 位 */
    @JvmStatic
    fun idcardFormat(s: String?): String {
        if (s == null || s.length <= 8) return s ?: ""
        return s.substring(0, 4) + "*".repeat(s.length - 8) + s.substring(s.length - 4)
    }

    /**
     * 关键字高亮：把 text 中所有 keyword 染成 color；end > start 时只高亮 [start, end)
     */
    @JvmStatic
    fun highlight(context: Context, text: String?, keyword: String?, color: String, start: Int, end: Int): CharSequence {
        val src = text ?: ""
        val span = SpannableString(src)
        val c = Color.parseColor(color)
        if (end > start && end <= src.length) {
            span.setSpan(ForegroundColorSpan(c), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return span
        }
        if (keyword.isNullOrEmpty()) return span
        var i = src.indexOf(keyword, ignoreCase = true)
        while (i >= 0) {
            span.setSpan(ForegroundColorSpan(c), i, i + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            i = src.indexOf(keyword, i + keyword.length, ignoreCase = true)
        }
        return span
    }
}
