/*
 * When run, it posts a clipboard-capture event to the default EventBus. Any subscriber to
 * CATCH_CLIP_BOARD does the actual capture.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.EventCode
import org.greenrobot.eventbus.EventBus

/**
 * @FileName:com.solrotra.hjtworker.CaptureClipboardRunnable
 * @Description:捕获剪切板逻辑
 */

internal object CaptureClipboardRunnable: Runnable {

    override fun run() {
        EventBus.getDefault().post(MessageEvent(EventCode.CATCH_CLIP_BOARD, "捕获剪切板", null))
    }
}
