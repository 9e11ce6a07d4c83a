package com.solrotra.hjtworker.domain

/**
 * 考勤返回信息
 */

data class AtteDetail (
    var companyName:String ="", //单位名WKI_AN
    var direction:String="",//方向 SCANIN=进，SCANOUT=出
    var idNum:String ="", //CWR_CERTNUM
    var passMode: String="", //PASSMODE
    var passPhotoPath: String="", //PASSPHOTOPATH
    var passTime: Long=0,//PASSTIME
    var projectName:String ="",//CWR_PROJNAME
    var userName:String ="",//CWR_NAME
    var workName:String ="",//WKI_TYPECN
    var workerType:String =""//WORKERTYPE

    )
