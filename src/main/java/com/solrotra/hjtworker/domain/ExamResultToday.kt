/*
 * Groups monthly and per-date exam results, pass and exam flags, and banners.
 */
package com.solrotra.hjtworker.domain

/**
 * Every field defaults to empty, false or null.
 */
data class ExamResultToday(
    var monTestDates: String = "",
    var monAccuracy: String = "",
    var monTotalGrades: String = "",
    var dateRecord: String = "",
    var dateGrades: String = "",
    var isPass: Boolean = false,
    var isExam: Boolean = false,
    var banners: MutableList<Adv>? = null
)
