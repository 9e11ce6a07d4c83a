/*
 * Same code-and-message wrapper as Entity, except the payload is a nullable List<T>.
 */
package com.solrotra.hjtworker.domain

class EntityList<T> {
    var code:String = ""
    var message:String = ""
    var data:List<T>? = null
}
