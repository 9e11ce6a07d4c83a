/*
 * Holds the login session in companion fields and mirrors the token and user info to SharedPreXML
 * storage. Saving and logout update memory and storage and post LOGIN_STATUS_CHANGE over EventBus
 * so listeners can refresh. isLogin and getToken reload TOKEN from storage on every call. The
 * history user name is cached in memory and persisted through AES256SerializableObject.
 */
package com.solrotra.hjtworker.util

import android.content.Context
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.domain.Adv
import com.solrotra.hjtworker.domain.BankCardInfo
import com.solrotra.hjtworker.domain.MemberInfo
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.domain.UserInfo
import com.google.gson.Gson
import encrypt.AES256SerializableObject
import org.greenrobot.eventbus.EventBus

class LoginUtil {

    companion object {
        @JvmField
        var USER_INFO: UserInfo? = null
        @JvmField
        var bindCardInfo: BankCardInfo? = null
        @JvmField
        var memberInfo: MemberInfo? = null
        @JvmField
        var TOKEN: String = ""
        var mHistoryName: String? = null//历史人员名称
        /**
         * The setter posts VOICE_BANNER_LIST_CHANGE on every assignment, including null or the
         * same list.
         */
        var voiceBannerList: List<Adv>? = null //视频轮播图
            set(value) {
                field = value
                EventBus.getDefault().post(MessageEvent(EventCode.VOICE_BANNER_LIST_CHANGE, "视频轮播图", null))
            }

        /*退出登录*/
        fun loginOut(context: Context = App.app) {
            SharedPreXML(context).setString(Constants.USER_TOKEN_XML, "")
            SharedPreXML(context).setString(Constants.Cont.USER_INFO_XML, "")
            TOKEN = ""
            USER_INFO = null
            EventBus.getDefault().post(MessageEvent(EventCode.LOGIN_STATUS_CHANGE, "登陆状态改变", null))
            SkinUtil.clear()
        }

        /*是否已经登陆*/
        fun isLogin(context: Context = App.app): Boolean {
            TOKEN = SharedPreXML(context).getString(Constants.USER_TOKEN_XML, "")
            return StringUtil.isNotEmpty(TOKEN)
        }

        /**
         * Parses a new UserInfo from storage on each call and does not update USER_INFO. Returns
         * null when nothing is stored.
         */
        fun getUserInfo(context: Context = App.app.applicationContext): UserInfo? {
            val userinfo = SharedPreXML(context).getString(Constants.Cont.USER_INFO_XML, "")
            return if (StringUtil.isEmpty(userinfo)) {
                null
            } else {
                Gson().fromJson(userinfo, UserInfo::class.java)
            }
        }

        fun saveUserInfo(context: Context = App.app, user: UserInfo?) {
            USER_INFO = user
            SharedPreXML(context).setString(Constants.Cont.USER_INFO_XML, Gson().toJson(user))
        }

        fun saveToken(context: Context = App.app, token: String) {
            TOKEN = token
            Constants.isCanShowBindDialog = true
            SharedPreXML(context).setString(Constants.USER_TOKEN_XML, TOKEN)
            EventBus.getDefault().post(MessageEvent(EventCode.LOGIN_STATUS_CHANGE, "登陆状态改变", null))
        }

        fun getToken(context: Context = App.app): String {
            TOKEN = SharedPreXML(context).getString(Constants.USER_TOKEN_XML, "")
            return TOKEN
        }

        fun getHistoryUserName(context: Context): String? {
            // Lookup order: the logged-in user's idNum, then the in-memory name, then the
            // persisted object. isLogin here uses its default context, not the one passed in. A
            // persisted value is cached into mHistoryName, so later calls skip storage.
            if (isLogin() && USER_INFO != null) {
                return USER_INFO!!.idNum
            } else if (StringUtil.isNotEmpty(mHistoryName)) {
                return mHistoryName
            } else {
                val userName = AES256SerializableObject.readObject(context, Constants.Cont.USER_HISTORY) ?: return null
                return if (StringUtil.isNotEmpty(userName.toString())) {
                    mHistoryName = userName.toString()
                    mHistoryName
                } else {
                    null
                }
            }
        }

        /**
         * Writes memory and storage together, so the next lookup returns str without reading
         * storage unless a logged-in USER_INFO takes precedence.
         */
        fun saveHistoryUserName(context: Context, str: String) {
            mHistoryName = str
            AES256SerializableObject.saveObject(context, str, Constants.Cont.USER_HISTORY)
        }

    }
}
