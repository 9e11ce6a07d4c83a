/*
 * Holds an id, an integer lessonTypeNum and a lessonTypeName, defaulting to empty or zero.
 */
package com.solrotra.hjtworker.domain

data class VoiceType(var id: String = "",
                     var lessonTypeNum: Int = 0,
                     var lessonTypeName: String = "")
