package com.solrotra.hjtworker.domain

/**
 * “我的”菜单项或菜单组（app/worker/mine/menu）
 */
data class MineMenu(
    var name: String = "",
    var icon: String = "",
    var type: Int = 0,      //3：列表分组 4：宫格分组
    var code: String = "",  //如 SALARY_CARD
    var subMenus: List<MineMenu>? = null
)
