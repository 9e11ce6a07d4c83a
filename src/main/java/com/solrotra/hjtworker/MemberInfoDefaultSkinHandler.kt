/*
 * Skin callback for the case where the goods list has neither a theme_skin nor a fashion_skin. It
 * broadcasts SKIN_CHANGED with the default skin produced, even when that skin is null.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.domain.FashionSkin
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.EventCode
import org.greenrobot.eventbus.EventBus

/**
 * @FileName:com.solrotra.hjtworker.MemberInfoDefaultSkinHandler
 * @Description:会员信息默认皮肤
 */

internal object MemberInfoDefaultSkinHandler: (FashionSkin?) -> Unit {

    override fun invoke(skin: FashionSkin?) {
        EventBus.getDefault().post(MessageEvent(EventCode.SKIN_CHANGED, "init", skin))
    }
}
