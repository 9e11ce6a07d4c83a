/*
 * Generic holder pairing one nullable value of type T with an Int total, defaulting to null and
 * zero.
 */
package com.solrotra.hjtworker.domain

data class Row<T>(

        var rows: T? = null,
        var total: Int = 0
)
