package com.solrotra.hjtworker.domain

/**
 * 未读消息数（app/worker/msg/unreadCount）
 */
data class UnreadMsgCount(
    var count: Int = 0
)
