/*
 * Pairs a date string with an Int count; DateCountPair() gives an empty date and zero.
 */
package com.solrotra.hjtworker.domain

data class DateCountPair(
        var date:String = "",
        var count:Int = 0)
