/*
 * Mutable record whose isHot is an Int defaulting to zero; other fields default empty.
 */
package com.solrotra.hjtworker.domain

data class HomeFuncCorner(
        var id: String = "",
        var resId: String = "",
        var resCode: String = "",
        var enumCode: String = "",
        var name: String = "",
        var color: String = "",
        var isHot: Int = 0

)
