/*
 * Holds a column's id and cateName, both read-only and initialized empty.
 */
package com.solrotra.hjtworker.domain

class GjtNewsColumn {
    val id: String = ""
    val cateName: String = ""
}
