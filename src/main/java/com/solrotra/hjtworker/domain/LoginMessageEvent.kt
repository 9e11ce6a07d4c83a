package com.solrotra.hjtworker.domain

/**
 *
 * Package: com.solrotra.hjtworker.domain
 * Description: 登录消息事件
 */
data class LoginMessageEvent(
    var code: Int,//类型
    var isEnable: Boolean = false,//是否启用
    var data: Any//需要传出的参数
)
