package com.solrotra.hjtworker.domain

/**
 *
 *消息列表
 */
data class GjtMessage(
    var message_id: String = "",
    var push_time: String = "",
    var title: String = "",
    var body: String = "",
    var content: String = "",
    var logo: String = "",
    var link: String = "",
    var link_type: Int = 0,
    var type: String = "",
        var is_read: Int = 1
) {


}
