package com.solrotra.hjtworker.domain

/**
 * Every field defaults to an empty string, so an instance can be built with no arguments.
 */
data class IdCard(
    var address: String = "", //地址
    var idNumber: String = "", //身份证号
    var birthday: String = "", //出生日期
    var name: String = "", //姓名
    var gender: String = "", //性别
    var ethnic: String = "", //民族
    var signDate: String = "", //签发日期
    var expiryDate: String = "", //失效日期
    var issueAuthority: String = "", //签发机构
    var photo: String = ""  //头像
)
