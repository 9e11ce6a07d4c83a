/*
 * Holds attendance summary figures as nullable strings, each null until assigned.
 */
package com.solrotra.hjtworker.domain

class AtteHomeVo {
    var CWR_PASSDAYS :String?=null //CWR_PASSDAYS…………………………本年已通过天数
    var CWR_LOC_TIME:String? =null//CWR_LOC_TIME………………………最后签名时间
    var CWR_PASSMON:String?=null //CWR_PASSMON…………………………本月通过天数
}
