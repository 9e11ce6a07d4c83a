package com.solrotra.hjtworker.util

/**
 * Codes are Strings and must be matched by string equality. "0005" keeps its leading zeros, so it
 * is not equal to "5".
 */
class ScanType {
    companion object {
        /**
         * 通用-考勤
         */
        const val TYPE_ATTE = "1000"//通用-考勤

        /**
         * 通用-快速登录
         */
        const val TYPE_LOGIN = "1001"//通用-快速登录

        /**
         * 通用-忘记密码
         */
        const val TYPE_FORGOTPWD = "1002"//通用-忘记密码
        /**
         * 特定-售前
         */
        const val TYPE_VOD_BEFORE = "1003"//特定-售前
        /**
         * 特定-售后
         */
        const val TYPE_VOD_AFTER = "1004"//特定-售后
        /**
         * 通用-换卡激活
         */
        const val TYPE_REBIND_CARD = "1005"//通用-换卡激活
        /**
         * 通用-绑定手机号
         */
        const val TYPE_BIND_MOBILE = "1006"//通用-绑定手机号
        /**
         * 通用-绑定人才银企版
         */
        const val TYPE_BIND_RCYQ = "1007"//通用-绑定人才银企版
        /**
         * 0005-签协议
         */
        const val TYPE_SIGN_AGREEMENT = "0005"  //签订协议

        /*************************特殊功能**************************/

        /**
         * 人脸采集
         */
        const val TYPE_CAPTURE_FACE = "9999"

    }

}
