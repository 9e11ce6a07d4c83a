package com.solrotra.hjtworker.domain

/**
 * 用户权限功能内容
 * */
data class FuncItem(var name:String = "",
                    var id:String = "",
                    var icon:String = "",
                    var resCode:String = "",
                    var link:String = "",
                    var status:Int = 0,
                    var type:Int = 1)
