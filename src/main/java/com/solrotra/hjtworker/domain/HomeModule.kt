/*
 * Mutable module record; iconInfos is a nullable FuncItem list, null by default.
 */
package com.solrotra.hjtworker.domain

data class HomeModule(var moduleName: String = "",
                      var id: String = "",
                      var resCode: String = "",
                      var iconInfos: List<FuncItem>? = null
) {

}
