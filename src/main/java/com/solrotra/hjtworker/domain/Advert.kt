package com.solrotra.hjtworker.domain

/**
 * 推广
 */
data class Advert(
    var adId: String  = "",
    var adName: String  = "",
    var adUrl: String  = "",
    var adImgUrl: String = ""
)
