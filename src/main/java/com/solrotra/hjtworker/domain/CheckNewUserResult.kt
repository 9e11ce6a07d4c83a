/*
 * Pairs an integer newUser value with nullable project names, default null.
 */
package com.solrotra.hjtworker.domain

data class CheckNewUserResult(
    var newUser: Int = 0,
    var projectNames: List<String>? = null
)
