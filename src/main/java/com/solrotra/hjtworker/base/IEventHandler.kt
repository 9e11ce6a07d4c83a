/*
 * Pairs bus posts with one-shot callbacks. postEvent stores a callback by code in one map shared
 * by all implementers, and handleEvent runs the callback and then removes it.
 */
package com.solrotra.hjtworker.base

import com.solrotra.hjtworker.domain.MessageEvent

import org.greenrobot.eventbus.EventBus

interface IEventHandler {
    fun handleEvent(code: Int, result: Int, data: Any?) {
        if (eventMap.containsKey(code)) {
            val eventCallback = eventMap[code]
            eventCallback?.onCallback(result, data)
            eventMap.remove(code)
        }
    }

    fun postEvent(code: Int, callback: EventCallback) {
        // Posting the same code again overwrites the callback still pending for it.
        eventMap[code] = callback
        EventBus.getDefault().post(MessageEvent(code, "", null))
    }

    companion object {
        var eventMap: HashMap<Int, EventCallback> = hashMapOf()
    }
}
