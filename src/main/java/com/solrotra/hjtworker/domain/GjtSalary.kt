/*
 * Holds one salary record; every field except workerId is nullable and defaults to null.
 */
package com.solrotra.hjtworker.domain

data class GjtSalary(
        var salaryMonth: String ?= null,
        var projectName: String ?= null,
        var comName: String ?= null,
        var issueDate: Long ?= null,
        var realWage: String ?= null,
        var workerId: String = ""
)
