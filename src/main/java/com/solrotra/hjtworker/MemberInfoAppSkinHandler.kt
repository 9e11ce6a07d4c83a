/*
 * Skin callback for a member wearing a fashion skin. It is built with the AppSkin parsed from the
 * goods content. When the conversion yields a FashionSkin, it saves that AppSkin, stores its main
 * skin as the header image, then broadcasts SKIN_CHANGED.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.domain.AppSkin
import com.solrotra.hjtworker.domain.FashionSkin
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.SkinUtil
import org.greenrobot.eventbus.EventBus

/**
 * @FileName:com.solrotra.hjtworker.MemberInfoAppSkinHandler
 * @Description:会员信息时尚皮肤
 */

internal class MemberInfoAppSkinHandler(private val appSkin: AppSkin): (FashionSkin?) -> Unit {

    override fun invoke(skin: FashionSkin?) {
        // With a null skin nothing is saved or posted, so earlier stored skin values stay in
        // place.
        skin?.let {
            SkinUtil.saveSkin(appSkin)
            SkinUtil.saveMyHeaderUrl(appSkin.mainSkin)
            EventBus.getDefault().post(MessageEvent(EventCode.SKIN_CHANGED, "init", skin))
        }
    }
}
