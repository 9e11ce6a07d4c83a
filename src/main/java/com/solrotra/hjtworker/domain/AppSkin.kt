package com.solrotra.hjtworker.domain

/**
 * 皮肤
 */
data class AppSkin(
    var mainSkin: String = "", //主皮肤色
    var tabWork: TabState,
    var tabInfo: TabState,
    var tabRecr: TabState,
    var tabMy: TabState,
    var textColorTop: String = "",  //顶部字色
    var iconColorTopRight: String = "", //顶部右侧图标色
    var textColorBottom: TabState //底部文字色
)
