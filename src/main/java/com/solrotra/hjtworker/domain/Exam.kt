/*
 * Exam id, a mutable question list created anew for each instance, and a finish flag.
 */
package com.solrotra.hjtworker.domain

data class Exam(
        var examId:String = "",
        var questionList:MutableList<Question> = mutableListOf() ,
        var isFinish:Boolean = false)
