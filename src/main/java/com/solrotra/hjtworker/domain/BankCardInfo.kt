package com.solrotra.hjtworker.domain

/**
 * 银行卡详细信息
 */

data class BankCardInfo(

    var bankName: String = "",           //bank_name银行名称
    var bankNo: String = "",             //bank_no银行卡号
    var bindTime: Long = 0,           //BIND_TIME绑定时间
    var workerName: String = "", //worker_name用户名称
    var bankCode : String = "" //平台代码
)
