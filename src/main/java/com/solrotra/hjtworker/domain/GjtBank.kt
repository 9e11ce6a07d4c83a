/*
 * Bank entry pairing a numeric id, defaulting to 1, with an optional name.
 */
package com.solrotra.hjtworker.domain

data class GjtBank(

     var id: Int = 1,

     var bankName: String? = null

)
