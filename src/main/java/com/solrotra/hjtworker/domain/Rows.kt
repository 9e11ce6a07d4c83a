/*
 * Like Row, except rows is a nullable MutableList of T; it defaults to null and total to zero.
 */
package com.solrotra.hjtworker.domain

data class Rows<T> (

        var rows: MutableList<T>? = null,
        var total: Int = 0
)
