/*
 * Function object mapping an Advert to its adId string.
 */
package com.solrotra.hjtworker.fragment

import com.solrotra.hjtworker.domain.Advert

/**
 * 取首页轮播广告的ID
 */
object AdvertIdMapper : (Advert) -> String {

    override fun invoke(e: Advert): String {
        return e.adId
    }
}
