/*
 * Mutable data holder for a function entry; every field has a default, so it can be built with no
 * arguments.
 */
package com.solrotra.hjtworker.domain

data class FuncType(var name: String = "", var position: Int = 0, var id:String = "", var icon:String = "", var link:String = "", var resCode:String = "", var itemType: Int = 1, var type: Int = 1, var status:Int = 0)
