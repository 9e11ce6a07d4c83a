/*
 * News item with an id, title, cover photo, link and category id, all defaulting to empty.
 */
package com.solrotra.hjtworker.domain

data class GjtHotNews(
    var id: String = "",
    var title: String = "",
    var coverPhoto: String = "",
    var link: String = "",
    var cateId: String = ""
)
