/*
 * Carries grade, exam flag, record and a preset button title.
 */
package com.solrotra.hjtworker.domain

data class BestExamResult(
        var grade: String = "",
        var isExam: Boolean = false,
        var record: String = "",
        var btnTitle: String = "今日岗前教育"
)
