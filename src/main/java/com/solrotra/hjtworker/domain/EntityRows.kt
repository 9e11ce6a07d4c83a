/*
 * Code-and-message wrapper whose payload is a non-null Rows<T>, built fresh for each instance.
 */
package com.solrotra.hjtworker.domain

class EntityRows<T> {
    var code:String = ""
    var message:String = ""
    var data: Rows<T> = Rows()
}
