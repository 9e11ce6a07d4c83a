/*
 * Lists third-party entries, each with a client id, URL client name and menu type.
 */
package com.solrotra.hjtworker.util

enum class ThirdParty(val clientId: String, val urlClient: String, val menuType: String){
    DirectRecruit("YOUR_CLIENT_ID", "jobrecruit", "workApp"),  // 直招宝
    DirectTingshu("", "tingshu", "workApp") // 听书
    ;
}
