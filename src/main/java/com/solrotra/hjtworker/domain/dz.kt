/*
 * Holds praiseCount as a string and an isPraise flag that defaults to false.
 */
package com.solrotra.hjtworker.domain

data class dz(var praiseCount: String = "",
              var isPraise: Boolean = false)
