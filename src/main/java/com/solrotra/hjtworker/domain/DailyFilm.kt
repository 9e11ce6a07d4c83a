/*
 * Pairs an update time with an optional film and nullable film list.
 */
package com.solrotra.hjtworker.domain

data class DailyFilm(
        var dailyUpdateTime: String = "",
        var film: Film? = null,
        var preferFilm: List<Film>? = null
)
