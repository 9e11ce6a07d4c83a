/*
 * Advert list callback; invoke receives the Entity and does nothing.
 */
package com.solrotra.hjtworker.fragment

import com.solrotra.hjtworker.domain.Entity

/**
 * 首页轮播广告执行结果
 */
object AdvertListEntityHandler : (Entity<Any>) -> Unit {

    override fun invoke(entity: Entity<Any>) {
    }
}
