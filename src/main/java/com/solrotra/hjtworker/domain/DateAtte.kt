/*
 * Mutable data class whose every property has a default, so DateAtte() needs no arguments.
 */
package com.solrotra.hjtworker.domain

data class DateAtte(
        var id:String = "",
        var passDirectionText:String = "",
        var passTime:Long = 0,
        var projectName:String = "")
