/*
 * Carries an event code with optional text and payload; Java callers get constructor overloads
 * that leave off trailing arguments.
 */
package com.solrotra.hjtworker.domain

/**
 * EventBus 消息：code 见 util/EventCode.kt，message 为文字（部分事件放数字文本），data 为附带数据
 */
class MessageEvent @JvmOverloads constructor(
    var code: Int,
    var message: String = "",
    var data: Any? = null
) {
    override fun toString() = "MessageEvent(code=$code, message=$message, data=$data)"
}
