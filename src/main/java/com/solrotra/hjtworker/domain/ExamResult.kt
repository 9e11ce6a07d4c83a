/*
 * Holds one exam's record, accuracy and grade as mutable text.
 */
package com.solrotra.hjtworker.domain

data class ExamResult(var record: String = "", var accuracy: String = "",var grade: String = "")
