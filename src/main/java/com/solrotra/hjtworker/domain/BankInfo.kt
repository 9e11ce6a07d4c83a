package com.solrotra.hjtworker.domain

/**
 * 银行信息
 */

data class BankInfo(

    var bankCode: String = "",           //BANK_CODE银行编码
    var bankName: String = ""        //BANK_NAME银行名称
)
