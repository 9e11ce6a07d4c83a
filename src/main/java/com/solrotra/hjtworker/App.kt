/*
 * Process start-up: stores the instance, points RetrofitClient at the API host, loads the cached
 * user, starts the downloader and push services, and checks for updates.
 */
package com.solrotra.hjtworker

import android.app.Application
import cn.jpush.android.api.JPushInterface
import com.android.framework.network.RetrofitClient
import com.liulishuo.filedownloader.FileDownloader
import com.solrotra.hjtworker.network.gsonconverterfactory.CustomGsonConverterFactory
import com.solrotra.hjtworker.update.BaiduUpdateUtil
import com.solrotra.hjtworker.update.PugyUpdate
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.NetUtil
import com.solrotra.hjtworker.util.SharedPreXML
import com.solrotra.hjtworker.util.StringUtil

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        //开发者切换过的接口和H5地址，下次启动时生效
        Constants.BASE_HOST_NEW = NetUtil.getApiHost()
        Constants.BASE_WEB_HOST_NEW = NetUtil.getH5Host()
        // The lambdas are read on each create(), so the host and token in use follow later
        // changes; an empty BASE_HOST_NEW falls back to BASE_HOST.
        RetrofitClient.init(
            { if (StringUtil.isNotEmpty(Constants.BASE_HOST_NEW)) Constants.BASE_HOST_NEW else Constants.BASE_HOST },
            { LoginUtil.getToken() },
            CustomGsonConverterFactory.create()
        )
        LoginUtil.USER_INFO = LoginUtil.getUserInfo()
        FileDownloader.setup(this)
        JPushInterface.init(this)
        // The push switch defaults to on; only a stored false stops push.
        if (!SharedPreXML(this).getBoolean(Constants.PUSH_MESSAGE_SWITCH, true)) {
            JPushInterface.stopPush(this)
        }
        //蒲公英、百度检查新版本，结果记在 UpdateUtil.mApkInfo（蒲公英另发粘性事件10107弹出更新框）
        PugyUpdate.checkUpdate(this)
        BaiduUpdateUtil.checkUpdate(this)
    }

    companion object {
        //Java 读取静态字段 App.app，Kotlin 读取属性 App.app 或 App.getApp()
        @get:JvmName("instance")
        lateinit var app: App

        /**
         * Throws if called before onCreate has set app.
         */
        fun getApp(): App = app
    }
}
