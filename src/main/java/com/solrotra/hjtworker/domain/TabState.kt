package com.solrotra.hjtworker.domain

/**
 * 底部 tab 的选中/未选中值（图标地址或颜色）
 */
data class TabState(
    var selected: String = "",
    var unselect: String = ""
)
