/*
 * Wraps one nullable sign-in time string, which starts empty rather than null.
 */
package com.solrotra.hjtworker.domain

data class AtteResultData(
    var signInTime: String? = ""//考勤打卡返回签到时间
)
