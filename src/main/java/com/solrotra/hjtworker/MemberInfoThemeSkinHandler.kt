/*
 * Skin callback for the theme_skin branch of MemberInfoSuccessHandler. It forwards the skin built
 * from the theme's goods content, null included, as a SKIN_CHANGED event.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.domain.FashionSkin
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.EventCode
import org.greenrobot.eventbus.EventBus

/**
 * @FileName:com.solrotra.hjtworker.MemberInfoThemeSkinHandler
 * @Description:会员信息主题皮肤
 */

internal object MemberInfoThemeSkinHandler: (FashionSkin?) -> Unit {

    override fun invoke(skin: FashionSkin?) {
        EventBus.getDefault().post(MessageEvent(EventCode.SKIN_CHANGED, "init", skin))
    }
}
