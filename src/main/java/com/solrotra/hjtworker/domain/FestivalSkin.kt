/*
 * Mutable skin settings; with no arguments, background is 1 and show is false.
 */
package com.solrotra.hjtworker.domain

data class FestivalSkin(var skin: String = "",
                        var background: Int = 1,
                        var show: Boolean = false)
