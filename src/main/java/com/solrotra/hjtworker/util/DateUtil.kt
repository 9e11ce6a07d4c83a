/*
 * Formats and parses with a new SimpleDateFormat on each call in the China locale, and compares
 * dates through Calendar in the device's default time zone.
 */
package com.solrotra.hjtworker.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期工具
 */
object DateUtil {
    private const val DEFAULT_PATTERN = "yyyy-MM-dd"
    private val WEEKS = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    private fun cal(d: Date) = Calendar.getInstance().apply { time = d }

    @JvmStatic
    fun isSameDay(a: Date?, b: Date?): Boolean {
        if (a == null || b == null) return false
        val ca = cal(a); val cb = cal(b)
        // Comparing year and day-of-year matches calendar days, so 23:59 and 00:01 of the next day
        // are different days.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR)
    }

    @JvmStatic
    fun isSameMonth(a: Long, b: Long): Boolean {
        val ca = cal(Date(a)); val cb = cal(Date(b))
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.MONTH) == cb.get(Calendar.MONTH)
    }

    /** 解析 yyyyMMdd（也接受 yyyy-MM-dd），失败返回 null */
    @JvmStatic
    fun toDate(s: String?): Date? {
        if (s.isNullOrBlank()) return null
        val text = s.trim()
        // Any hyphen selects the dashed pattern; strict parsing rejects out-of-range fields such
        // as month 13 instead of rolling them over.
        val pattern = if (text.contains("-")) DEFAULT_PATTERN else "yyyyMMdd"
        return try {
            SimpleDateFormat(pattern, Locale.CHINA).apply { isLenient = false }.parse(text)
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    fun toString(date: Date?, pattern: String): String =
        if (date == null) "" else SimpleDateFormat(pattern, Locale.CHINA).format(date)

    @JvmStatic
    fun toString(millis: Long, pattern: String): String = toString(Date(millis), pattern)

    @JvmStatic
    fun toString(millis: Long): String = toString(Date(millis), DEFAULT_PATTERN)

    /** 时长（秒）转文字，如 1小时2分3秒 */
    @JvmStatic
    fun toString(seconds: Int): String {
        // E.g. 3723 gives 1小时2分3秒, 62 gives 1分2秒 and 59 gives 59秒; when hours are present, minutes
        // always print, so 3601 gives 1小时0分1秒.
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        val sb = StringBuilder()
        if (h > 0) sb.append(h).append("小时")
        if (h > 0 || m > 0) sb.append(m).append("分")
        return sb.append(s).append("秒").toString()
    }

    /** "yyyy-MM-dd..." 的月份数字，如 "3" */
    @JvmStatic
    fun getMonth(dateText: String?): String {
        // Splits on -, / or a space and reads the second part as a number, dropping leading zeros
        // so "03" becomes "3"; a missing or non-numeric part gives an empty string.
        val parts = (dateText ?: "").trim().split("-", "/", " ")
        return parts.getOrNull(1)?.toIntOrNull()?.toString() ?: ""
    }

    /** "yyyy-MM-dd" 是星期几 */
    @JvmStatic
    fun dateToWeek(date: String?): String {
        val d = toDate(date) ?: return ""
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 lines it up with WEEKS starting at 星期日.
        return WEEKS[cal(d).get(Calendar.DAY_OF_WEEK) - 1]
    }

    /** 毫秒时间戳文本格式化，无法解析时原样返回 */
    @JvmStatic
    fun formatTimeMillis(millis: String?, pattern: String): String {
        // Non-numeric text comes back unchanged and untrimmed, and null gives an empty string.
        val ms = millis?.trim()?.toLongOrNull() ?: return millis ?: ""
        return toString(ms, pattern)
    }

    /** 学时有效期截止日：一年后的今天 */
    @JvmStatic
    fun getNextDate(): String {
        val c = Calendar.getInstance()
        c.add(Calendar.YEAR, 1)
        return toString(c.time, "yyyy年MM月dd日")
    }
}
