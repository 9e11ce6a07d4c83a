/*
 * Data holder for one entry: numeric id, title, image and link URLs, and an integer type code.
 */
package com.solrotra.hjtworker.domain

data class Adv (
    var id: Long,
    var title:String = "",
    var imgUrl: String = "",
    var linkUrl: String = "",
    var type: Int = 0,
)
