/*
 * Mutable goods record of type, ID and content, empty by default.
 */
package com.solrotra.hjtworker.domain

data class GoodsInfo(var goodsType : String = "",  //商品类型
                     var goodsId : String = "",   //商品ID
                     var goodsContent : String = "" //内容：可能是资源ID
) {
    /**
     * Compile-time string constants, inlined into each place that references them.
     */
    companion object {
        const val THEME_SKIN = "theme_skin"
        const val FASHION_SKIN = "fashion_skin"
        const val AVATAR_PENDANT = "avatar_pendant"
        const val PERSONAL_PENDANT = "personal_pendant"


    }

}
