/*
 * Generic wrapper holding a string code and message plus a nullable payload of type T.
 */
package com.solrotra.hjtworker.domain

class Entity<T> {
    var code:String = ""
    var message:String = ""
    var data:T? = null
}
