/*
 * Mutable contact record; qqs defaults to null, other fields empty.
 */
package com.solrotra.hjtworker.domain

data class HelpAndFeedback(var qqs: List<String>? = null,
                           var url: String = "",
                           var telephone : String = ""
) {

}
