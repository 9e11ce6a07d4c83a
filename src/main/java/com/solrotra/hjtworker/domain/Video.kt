/*
 * Holds one video's fields and derives completion from canAddScoreFlag: zero means complete, and
 * any other value means not complete.
 */
package com.solrotra.hjtworker.domain

data class Video(var videoCode: String = "",
                 var videoId: String = "",
                 var videoName: String = "",
                 var videoUrl: String = "",
                 var videoTypeText: String = "",
                 var canAddScoreFlag: Int = 0) {
    @JvmName("isComplete") fun isComplete() = canAddScoreFlag == 0
    @JvmName("unComplete") fun unComplete() = !isComplete()
    @JvmName("setComplete") fun setComplete(complete: Boolean){
        // Writes only 0 or 1, so isComplete afterwards returns exactly the value passed in.
        canAddScoreFlag = if(complete) 0 else 1
    }
}
