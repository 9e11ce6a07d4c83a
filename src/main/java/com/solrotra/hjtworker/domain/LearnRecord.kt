/*
 * Pairs a video's id, code, name and type text with Long start and end times.
 */
package com.solrotra.hjtworker.domain

data class LearnRecord(
    var endTime:Long = 0L,
    var startTime:Long = 0L,
    var videoId:String = "",
    var videoCode:String = "",
    var videoName:String = "",
    var videoTypeText:String = "",
) {
}
