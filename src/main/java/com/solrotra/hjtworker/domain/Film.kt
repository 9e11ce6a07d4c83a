/*
 * Mutable film record with id, text, background and link; active is false by default.
 */
package com.solrotra.hjtworker.domain

data class Film(
    var active: Boolean = false,
    var background: String = "",
    var context: String = "",
    var id: String = "",
    var title: String = "",
    var url: String = ""
)
