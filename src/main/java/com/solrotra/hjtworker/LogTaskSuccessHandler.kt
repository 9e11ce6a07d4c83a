/*
 * Success callback for the logTask upload request, typed to receive a response entity carrying a
 * String payload.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.domain.Entity

/**
 * @FileName:com.solrotra.hjtworker.LogTaskSuccessHandler
 * @Description:上报logTask
 */

internal object LogTaskSuccessHandler: (Entity<String>) -> Unit {

    override fun invoke(it: Entity<String>) {

    }
}
