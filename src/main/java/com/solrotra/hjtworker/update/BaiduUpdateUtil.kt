/*
 * Asks the Baidu auto-update SDK for the latest release. When the server version code is higher
 * than the installed one, it stores an ApkInfo in UpdateUtil.mApkInfo. No event is posted and
 * nothing is cleared when there is no update, so readers must check mApkInfo themselves.
 */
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
            BDAutoUpdateSDK.cpUpdateCheck(context, object : CPCheckUpdateCallback {
                override fun onCheckUpdateCallback(updateInfo: AppUpdateInfo?, installInfo: AppUpdateInfoForInstall?) {
                    // With no update info there is nothing to compare, and mApkInfo keeps its
                    // previous value.
                    if (null == updateInfo) {
                        return
                    } else {
                        // Example: installed 12 and server 13 records the update, while installed
                        // 13 and server 13 records nothing.
                        if (AppUtil.getVersionCode(context) < updateInfo.appVersionCode) {

                            val apkInfo = ApkInfo()
                            apkInfo.updateDetail = updateInfo.appChangeLog
                            apkInfo.url = updateInfo.appUrl
                            // The version code is stored as a string, so 13 becomes "13".
                            apkInfo.versionCode = "" + updateInfo.appVersionCode
                            apkInfo.versionName = updateInfo.appVersionName
                            UpdateUtil.mApkInfo = apkInfo
                            return
                        }
                    }
                }
            })
        }
    }

}
