/*
 * Pairs a projectId with a projectName; only the name may be null.
 */
package com.solrotra.hjtworker.domain

data class GjtProject(
        var projectId: String = "",
        var projectName: String? = ""
)
