/*
 * Holds one lesson's score record and classifies it by comparing its expiry timestamp with the
 * current clock: expired, expiring within the current month, or normal.
 */
package com.solrotra.hjtworker.domain

import com.solrotra.hjtworker.util.DateUtil

/**
 *
 * Package: com.solrotra.hjtworker.domain
 * Description: 考试积分数据
 */
data class LearnScore(
    var id: String = "",
    var lessonName: String = "",
    var createTime: Long = 0,//取积分时间
    var invalidTime: Long = 0,//有效期
    var passScore: String = ""//需要达到的积分
) {
    companion object {
        //状态-正常
        const val STATUS_NORMAL = 1
        //状态-本月要过期了
        const val STATUS_WILL_DISABLE = 0
        //状态-已经过期了
        const val STATUS_DISABLE = -1
    }

    //状态（-1： 已经过期 0：本月过期需要提醒，1：正常）
    fun status(): Int {
        // Checked first, so an expiry earlier this month reports expired rather than expiring.
        if (isInvalid()) return STATUS_DISABLE
        val isMonth = DateUtil.isSameMonth(System.currentTimeMillis(), this.invalidTime)
        return if (isMonth) STATUS_WILL_DISABLE else STATUS_NORMAL
    }

    //是否过期了
    fun isInvalid(): Boolean {
        // A zero or negative expiry, including the default 0, counts as already expired.
        return if (invalidTime <= 0) true else {
            invalidTime < System.currentTimeMillis()
        }
    }
}
