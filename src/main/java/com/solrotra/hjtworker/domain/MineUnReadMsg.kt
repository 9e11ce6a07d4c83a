package com.solrotra.hjtworker.domain

/**
 * “我的”未读消息汇总（app/worker/mine/unreadmsg）
 */
data class MineUnReadMsg(
    var messageCount: Int = 0   //未读消息数
)
