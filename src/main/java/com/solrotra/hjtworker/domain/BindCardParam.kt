package com.solrotra.hjtworker.domain

//银行卡实名认证参数
data class BindCardParam(
        //项目所在城市
        var projectCity: String = "",
        //用户姓名
        var workerName: String = "",
        var bankList: List<BankInfo> = ArrayList()
)
