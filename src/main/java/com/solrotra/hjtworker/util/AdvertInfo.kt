/*
 * Plain data holder for one advert's image, link, timing, creator and status fields, where every
 * field defaults to empty or zero.
 */
package com.solrotra.hjtworker.util

data class AdvertInfo(
    var imgUrl: String = "",
    var residenceTime: Int = 0,
    var creator: String = "",
    var modifyTime: String = "",
    var createTime: String = "",
    var modifier: String = "",
    var linkUrl: String = "",
    var id: String = "",
    var imgType: Int = 0,
    var status: Int = 0
)
