/*
 * One exam entry: mostly string fields, an Int totalTime, and isShowDate defaulting to true.
 */
package com.solrotra.hjtworker.domain

data class ExamRecord(
        var examTime:String = "",
        var examCount:String = "",
        var totalTime:Int = 0,
        var grade:String = "",
        var dateStr:String = "",
        var isShowDate:Boolean = true )
