/*
 * Mutable holder that groups nullable banner and news lists, account and bank names, and
 * video-duration and lesson counts that default to zero.
 */
package com.solrotra.hjtworker.domain

class HomeVO{
    var bannerList:List<Adv>? = null
    //账号和银行
    var accountNumber:String? = null
    var bankName:String? = null
    //总课时长
    var totalVideoDuration:Int = 0
    //已完成课时长
    var totalVideoDurationComplete:Int = 0
    //未完成课时长
    var totalVideoDurationUnComplete:Int = 0

    //所需课时
    var totalLesson:Int = 0
    //未完成课时
    var unCompleteLesson:Int = 0

    var newsList:List<GjtNews>? = null
}
