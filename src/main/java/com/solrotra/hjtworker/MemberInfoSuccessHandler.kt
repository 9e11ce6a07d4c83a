/*
 * Success callback for the member-info request. It stores the member and turns the goods in use
 * into saved level, avatar, pendant, header and skin settings. Goods are matched by goodsType, and
 * the first match of each type wins. Skin choice follows a fixed priority: theme_skin, then
 * fashion_skin, then the default. Each branch hands SkinUtil a different handler, and that handler
 * later broadcasts SKIN_CHANGED.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.domain.AppSkin
import com.solrotra.hjtworker.domain.Entity
import com.solrotra.hjtworker.domain.MemberInfo
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.SkinUtil
import com.google.gson.Gson

/**
 * @FileName:com.solrotra.hjtworker.MemberInfoSuccessHandler
 * @Description:获取会员信息
 */

internal object MemberInfoSuccessHandler: (Entity<MemberInfo>) -> Unit {

    override fun invoke(it: Entity<MemberInfo>) {
        // This is assigned before the null check, so a response with null data sets the stored
        // member info to null.
        LoginUtil.memberInfo = it.data
        it.data?.run {
            SkinUtil.saveLevelUrl(levelLogo)
            // When the list has goods, each setting comes from them. Otherwise the else branch
            // stores empty strings and requests the empty-skin default.
            if (Checker.isNotEmpty(goodsInUseList)) {
                goodsInUseList!!.apply {
                    val headPendantUrl = find { goods -> goods.goodsType == "personal_pendant" }
                    // A missing personal_pendant stores an empty string, so the earlier avatar URL
                    // is overwritten rather than kept.
                    SkinUtil.saveAvatarUrl(headPendantUrl?.goodsContent?:"")
                    val pendantUrl = find { goods -> goods.goodsType == "avatar_pendant" }
                    SkinUtil.savePendantUrl(pendantUrl?.goodsContent?:"")
                    val skin = find { goods -> goods.goodsType == "theme_skin" }
                    // theme_skin takes precedence: when it is present, fashion_skin goods are
                    // never looked at.
                    if (skin != null) {
                        SkinUtil.saveSkinType(skin.goodsType)
                        SkinUtil.saveMyHeaderUrl(skin.goodsContent)
                        SkinUtil.defaultFashionSkin(skin.goodsContent, MemberInfoThemeSkinHandler)
                    } else {
                        val fashionSkin = find { goods -> goods.goodsType == "fashion_skin" }
                        if (fashionSkin != null) {
                            SkinUtil.saveSkinType(fashionSkin.goodsType)
                            // For a fashion skin, goodsContent is expected to be AppSkin JSON; a
                            // malformed string makes Gson throw here.
                            val appSkin: AppSkin = Gson().fromJson(fashionSkin.goodsContent, AppSkin::class.java)
                            SkinUtil.appSkinToFashionSkin(appSkin, MemberInfoAppSkinHandler(appSkin))
                        } else {
                            // With neither skin type found, the skin type and header are cleared
                            // and a default skin is requested with an empty key.
                            SkinUtil.saveSkinType("")
                            SkinUtil.saveMyHeaderUrl("")
                            SkinUtil.defaultFashionSkin("", MemberInfoDefaultSkinHandler)
                        }
                    }
                }
            } else {
                SkinUtil.saveAvatarUrl("")
                SkinUtil.savePendantUrl("")
                SkinUtil.saveSkinType("")
                SkinUtil.saveMyHeaderUrl("")
                SkinUtil.defaultFashionSkin("", MemberInfoEmptySkinHandler)
            }
        }
    }
}
