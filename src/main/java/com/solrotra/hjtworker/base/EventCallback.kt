/*
 * Single-method listener carrying an Int result and an optional payload.
 */
package com.solrotra.hjtworker.base

interface EventCallback {
    fun onCallback(result: Int, data: Any?)
}
