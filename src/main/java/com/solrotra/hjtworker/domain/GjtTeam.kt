/*
 * Mutable team record whose defaults, empty strings and zero, give it a no-argument constructor.
 */
package com.solrotra.hjtworker.domain

data class GjtTeam(var teamId : String = "",
                   var teamName : String = "",
                   var userName : String = "",
                   var headName : String = "",
                   var teamNum : Int = 0,
                   var userId : String = ""
) {


}
