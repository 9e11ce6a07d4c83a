/*
 * Holds one question with its options, correct answer and analysis, plus per-question state in
 * selectOption, which starts at -1, and isCommit, which starts false.
 */
package com.solrotra.hjtworker.domain

data class Question (

    var questionId: String = "",
    var topic: String = "",
    var questionType: Int = 1,
    var topicPicture: String = "",

    var optionList: MutableList<QuestionContents> = mutableListOf(),

    var trueAnswer: String = "",
    var analysis: String = "",
    var analysisPicture: String = "",

    var selectOption: Int = -1,

    var isCommit: Boolean = false

)
