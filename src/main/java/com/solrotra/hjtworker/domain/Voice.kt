/*
 * Holds one user's record for a training lesson as a single mutable data class. It covers video
 * details, required and exam flags, learn and praise counts, completion and exam results, and the
 * work-order declaration state.
 */
package com.solrotra.hjtworker.domain

/**
 * Every parameter has a default, mostly empty strings or zero, with lessonProperty at 1 and
 * flowIsOpen true, so the JVM also gets a no-argument constructor. The generated equals, hashCode
 * and copy take every field into account.
 */
data class Voice (
    var id : String = "",
    var name : String = "",
    var videoPicUrl : String = "",
    var videoUrl : String = "",
    var videoDuration : String = "",
    var trainType : String = "",
    var isNeed : String = "",// 是否必修
    var isExam : String = "",// 是否考试
    var desc : String = "",
    var learnCount : String = "",// 学习人数
    var praiseCount : String = "",// 点赞人数
    var remark: String = "",
    var crtTime: String = "",
    var crtUser: String = "",
    var crtName: String = "",
    var updTime: String = "",
    var updUser: String = "",
    var updName: String = "",
    var trainLessonId : String = "",//课程id
    var isComplete : Int = 0,// 是否学习完成
    var completeTime : String = "",
    var isExamPass : Int = 0, // 是否通过考试
    var examScore : String = "",// 考试分数
    var examTime : String = "",// 考试时间
    var flow : Int = 0,
    var mobile : String = "",//手机号
    var state :String = "",
    var wasApplyFlow : Int = 0,// 工单是否已申报
    var tluId : String = "",// 用户课程id
    var wasPraise : String = "",// 课程是否已点赞
    var descrition : String = "",
    var lessonName : String = "",//课程名称
    var lessonProperty : Int = 1,// 属性
    var proName : String = "",
    var lessonPeriod  : String = "",// 课程周期
    var flowIsOpen : Boolean = true
)
