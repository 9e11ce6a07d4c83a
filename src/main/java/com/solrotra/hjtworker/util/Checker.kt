/*
 * Only text, collections, maps and object arrays are checked for size; primitive arrays and every
 * other object count as non-empty.
 */
package com.solrotra.hjtworker.util

/**
 * 判空：null、空字符串、空集合/Map/数组都算空
 */
object Checker {

    @JvmStatic
    fun isEmpty(o: Any?): Boolean = when (o) {
        null -> true
        is CharSequence -> o.isEmpty()
        is Collection<*> -> o.isEmpty()
        is Map<*, *> -> o.isEmpty()
        is Array<*> -> o.isEmpty()
        else -> false
    }

    @JvmStatic
    fun isNotEmpty(o: Any?): Boolean = !isEmpty(o)
}
