/*
 * Wraps a single image's httpUrl, which must be given at construction.
 */
package com.solrotra.hjtworker.domain

data class ImageData(
    var httpUrl:String
) {
}
