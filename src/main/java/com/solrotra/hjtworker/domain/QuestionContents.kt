/*
 * Holds one option of a question, with its text and picture, and two Int fields, statusType and
 * correct, that both start at zero.
 */
package com.solrotra.hjtworker.domain

data class QuestionContents (

    var optionId: String = "",
    var selection: String = "",
    var content: String = "",
    var contentPicture: String = "",
    var statusType: Int = 0,
    var correct: Int = 0

)
