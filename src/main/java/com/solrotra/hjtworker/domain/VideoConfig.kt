/*
 * Holds two integer settings, interval and speedStatus, both defaulting to zero.
 */
package com.solrotra.hjtworker.domain

data class VideoConfig(var interval: Int = 0,
                       var speedStatus: Int = 0)
