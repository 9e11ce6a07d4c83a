package com.solrotra.hjtworker.domain

/**
 * Every field has a default; versionCode is a String starting at "1", and url may be null.
 */
data class ApkInfo(
    var upgradeWay: Int = 0, //升级方式
    var versionCode: String = "1", // 版本号
    var updateDetail: String? = null, // 更新详情
    var url: String? = null, // 更新地址 apk
    var versionName: String = "", // 版本名称（1.2.0）
    var forceUpdate : Boolean =  false, //是否强制更新
)
