package com.solrotra.hjtworker.domain

/**
 * 会员信息（app/member/info）
 */
data class MemberInfo(
    var memberId: String = "",          //会员ID
    var levelLogo: String = "",         //等级图标
    var goodsInUseList: List<GoodsInfo>? = null //使用中的商品（皮肤、挂件）
)
