/*
 * Accumulates paged results in one list: call init(), request page current() with pageSize(), pass
 * the reply to handle(), and repeat while hasNext(). handle() returns that same list, cleared
 * first whenever the reply is for firstIndex.
 */
package com.solrotra.hjtworker.network

/**
 * Description 分页工具
 */
class NetPage<E>(private var pageSize: Int = 10, private var firstIndex: Int = 1) {

    private var hasNext = false
    private var current = 1

    private val list: MutableList<E> = mutableListOf()

    fun handle(list: List<E>?): MutableList<E> {
        if (list.isNullOrEmpty()) {
            if (current == firstIndex) {
                this.list.clear()
            }
            hasNext = false
        } else {
            if (current == firstIndex) {
                this.list.clear()
            }
            this.list.addAll(list)
            // A full page advances current: 10 of 10 moves page 1 to 2, while 7 rows ends paging.
            hasNext = if (list.size >= pageSize) {
                current++
                true
            } else {
                false
            }
        }
        return this.list
    }

    fun init() {
        current = firstIndex
        hasNext = true
    }

    fun pageSize() = pageSize
    fun current() = current
    fun hasNext() = hasNext
}
