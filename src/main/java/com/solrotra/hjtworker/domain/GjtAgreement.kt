/*
 * Contract record whose three fields are nullable and default to null when not given.
 */
package com.solrotra.hjtworker.domain

data class GjtAgreement(
    var contractUrl: String? = null,
    var contractStatus: String? = null,
    var contractId: String? = null
)
