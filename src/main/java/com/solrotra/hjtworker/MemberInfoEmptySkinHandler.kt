/*
 * Skin callback for members with no goods in use. Like the default handler, it forwards the
 * resulting skin, null included, as a SKIN_CHANGED event.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.domain.FashionSkin
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.EventCode
import org.greenrobot.eventbus.EventBus

/**
 * @FileName:com.solrotra.hjtworker.MemberInfoEmptySkinHandler
 * @Description:会员信息空皮肤
 */

internal object MemberInfoEmptySkinHandler: (FashionSkin?) -> Unit {

    override fun invoke(skin: FashionSkin?) {
        EventBus.getDefault().post(MessageEvent(EventCode.SKIN_CHANGED, "init", skin))
    }
}
