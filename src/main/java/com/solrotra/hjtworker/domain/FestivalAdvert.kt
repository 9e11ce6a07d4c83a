/*
 * Mutable holder for an advert's text, skin, link and visibility flag; every field has a default,
 * so it can be built empty.
 */
package com.solrotra.hjtworker.domain

data class FestivalAdvert(
    var title: String = "",
    var context: String = "",
    var skin: String = "",
    var url: String = "",
    var show: Boolean = false
)
