package com.solrotra.hjtworker.domain

/**
 * 银行卡审核信息
 */

data class BankCardStatus(

    var cardType: String = "",           //CWA_STATUS状态数字：22受理中，23审核中，24不通过（重添），25通过，99已删除
    var cardStatus: String = "",        //系统审核结果
    var cardText: String = "",//erro_msg
    var handleResult: String = "",//人工审核结果
    var bankCardUrl: String = ""//银行卡个人身份证照片

)
