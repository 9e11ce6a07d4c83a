/*
 * Callback for the initial skin lookup that broadcasts SKIN_CHANGED with the skin as payload. A
 * null skin sends no event, so subscribers are not notified.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.domain.FashionSkin
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.EventCode
import org.greenrobot.eventbus.EventBus

/**
 * @FileName:com.solrotra.hjtworker.InitAppSkinHandler
 * @Description:初始化应用皮肤
 */

internal object InitAppSkinHandler: (FashionSkin?) -> Unit {

    override fun invoke(skin: FashionSkin?) {
        skin?.let {
            EventBus.getDefault().post(MessageEvent(EventCode.SKIN_CHANGED, "init", skin))
        }
    }
}
