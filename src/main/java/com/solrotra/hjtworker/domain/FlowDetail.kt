/*
 * Mutable record of one flow entry; all five fields are strings that default to empty.
 */
package com.solrotra.hjtworker.domain

data class FlowDetail(
    var factName: String = "",
    var trainLessonName: String = "",
    var flow: String = "",
    var flowState: String = "",
    var crtTime: String = ""
)
