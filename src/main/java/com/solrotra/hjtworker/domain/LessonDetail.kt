package com.solrotra.hjtworker.domain

/**
 *
 * Package: com.solrotra.hjtworker.domain
 * Description: 接收后端返回的视频与视频的详细信息
 */
/**
 * courseId : 课程id
 * courseName : 课程名称
 * courseScore : 固定分数
 * description : 课程简介
 * schedule : 课程进度
 * scoreType : 课程积分类型
 * videoSize : 1
 * videos : [{"courseId":"课程id","duration":10869,"videoId":"课程ID","videoName":"课程名称","videoSrc":"oss地址"}]
 */
data class LessonDetail(
    var courseId: String = "",
    var courseName: String = "",
    var courseScore: String = "",
    var description: String = "",
    var schedule: String = "",
    var scoreType: String = "",
    var videoSize: Int = 0,
    var videos: List<Video> = emptyList()
)
