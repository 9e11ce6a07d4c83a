/*
 * Code-and-message wrapper whose payload is a non-null Row<T>, built fresh for each instance.
 */
package com.solrotra.hjtworker.domain

class EntityRow<T> {
    var code:String = ""
    var message:String = ""
    var data: Row<T> = Row()
}
