/*
 * Describes one course with its list of videos; every field has a default except scoreType.
 */
package com.solrotra.hjtworker.domain

/**
 * scoreType must be passed when constructing; courseProcessStatus starts at 1 and the other counts
 * at 0.
 */
data class Course(
        var courseId: String = "",
        var courseCode: String = "",
        var courseName: String = "",
        var courseScore: String = "",
        var descriptionText: String = "",
        var scoreType: String,
        var alreadyStudyFlag: Int = 0,
        var courseProcessStatus: Int = 1,
        var schedule: String = "",
        var videoSize: Int = 0,
        var courseImageUrl: String = "",
        var videos: List<Video> = arrayListOf()
)
