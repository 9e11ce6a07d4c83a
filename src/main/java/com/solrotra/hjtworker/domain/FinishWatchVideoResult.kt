/*
 * Holds a score as a string and scoreInvalidTime as a Long, defaulting to empty and zero.
 */
package com.solrotra.hjtworker.domain

data class FinishWatchVideoResult(var obtainScore: String = "",
                                  var scoreInvalidTime: Long = 0L)
