/*
 * Mutable game record; playerCount is kept as a String, not a number.
 */
package com.solrotra.hjtworker.domain

data class Game(var id: String = "",
                var icon: String = "",
                var name: String = "",
                var url: String = "",
                var playerCount: String = "")
