package com.solrotra.hjtworker.domain

/**
 * 下载渠道（app/download/upChannel）
 */
data class UpChannel(
    var channel: Int = 0,
    var isNeed: Int = -1    //-1：不需要更新渠道 1：更新渠道
)
