package com.solrotra.hjtworker.update

import android.content.Context

import com.baidu.autoupdatesdk.AppUpdateInfo
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall
import com.baidu.autoupdatesdk.BDAutoUpdateSDK
import com.baidu.autoupdatesdk.CPCheckUpdateCallback
import com.solrotra.hjtworker.domain.ApkInfo
import com.solrotra.hjtworker.util.AppUtil

class BaiduUpdateUtil {
    companion object {
        /**
         * 百度接口升级更新检测，有新版本时记录到 UpdateUtil.mApkInfo
         */
        fun checkUpdate(context: Context){
            // A newer version is only recorded in UpdateUtil.mApkInfo; no event is posted and
            // nothing is shown.
            BDAutoUpdateSDK.cpUpdateCheck(context, object : CPCheckUpdateCallback {
                override fun onCheckUpdateCallback(p0: AppUpdateInfo?, p1: AppUpdateInfoForInstall?) {
                    // With null update info the callback returns and mApkInfo keeps its previous
                    // value.
                    if (null == p0) {
                        return
                    } else {
                        // Only a strictly higher remote version code is recorded; an equal or
                        // lower one leaves mApkInfo untouched.
                        if (AppUtil.getVersionCode(context) < p0.appVersionCode) {

                            val apkInfo = ApkInfo()
                            apkInfo.updateDetail = p0.appChangeLog
                            apkInfo.url = p0.appUrl
                            // The version code is stored as a string, e.g. 12 becomes "12".
                            apkInfo.versionCode = "" + p0.appVersionCode
                            apkInfo.versionName = p0.appVersionName
                            UpdateUtil.mApkInfo = apkInfo
                            return
                        }
                    }
                }
            })
        }
    }

}
