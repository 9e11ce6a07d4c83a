package com.solrotra.hjtworker.domain

/**
 *
 * Package: com.solrotra.hjtworker.domain
 * Description: 安全日志的视频流传輸上传视频时的属性
 */
data class LogTask(
    var taskCode: String = "",//任务code
    var memberId: String = "",//成员id
    var taskTime: String = "",//任务时间
    var taskCount: Int = 0,//会话次数
    var taskContent: Int = 0//关于当前会话内容
)
