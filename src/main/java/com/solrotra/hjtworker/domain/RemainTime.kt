/*
 * Wraps a single Int, todayResidualTime, which defaults to zero.
 */
package com.solrotra.hjtworker.domain

data class RemainTime (

    var todayResidualTime: Int = 0

)
