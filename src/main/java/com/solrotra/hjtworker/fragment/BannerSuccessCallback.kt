/*
 * Function object meant for banner successes; it takes the entity and ignores it.
 */
package com.solrotra.hjtworker.fragment

import com.solrotra.hjtworker.domain.Entity

/**
 * banner成功
 */
object BannerSuccessCallback : (Entity<Any>) -> Unit {
    override fun invoke(it: Entity<Any>) {

    }
}
