/*
 * Holds at most one ImageData in file0, null by default.
 */
package com.solrotra.hjtworker.domain

data class ImageFiles(
    var file0:ImageData? = null
) {
}
