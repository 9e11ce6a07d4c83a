/*
 * Registers a Pgyer update check. When a newer build exists, it copies the build's details into an
 * ApkInfo, stores it in UpdateUtil.mApkInfo, and posts a sticky UPDATE_APP event. The no-update
 * and check-failure callbacks only log. The download listener logs failures and progress.
 */
package com.solrotra.hjtworker.update

import android.content.Context

import com.solrotra.hjtworker.domain.ApkInfo
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.StringUtil
import com.pgyersdk.update.DownloadFileListener
import com.pgyersdk.update.PgyUpdateManager
import com.pgyersdk.update.UpdateManagerListener
import com.pgyersdk.update.javabean.AppBean

import org.greenrobot.eventbus.EventBus

import java.io.File

object PugyUpdate {
    /**
     * The updateDetail argument is used only as a fallback when Pgyer returns an empty release
     * note.
     */
    fun checkUpdate(context: Context, updateDetail: String = ""){
        PgyUpdateManager.Builder()
                .setForced(false)                //设置是否强制更新,非自定义回调更新接口此方法有用
                .setUserCanRetry(false)         //失败后是否提示重新下载，非自定义下载 apk 回调此方法有用
                .setDeleteHistroyApk(false)     // 检查更新前是否删除本地历史 Apk
                .setUpdateManagerListener(object : UpdateManagerListener {
                    override fun onNoUpdateAvailable() {
                        //没有更新是回调此方法
                        LogUtils.d("pgyer", "there is no new version")
                    }

                    override fun onUpdateAvailable(appBean: AppBean) {

                        //有更新时回调此方法
                        LogUtils.d("pgyer", "there is new version can update"
                                + "new versionCode is " + appBean.versionCode
                                + "new isShouldForceToUpdate is " + appBean.isShouldForceToUpdate
                                + "appBean.downloadURL = " + appBean.downloadURL)
                        //升级通知
                        val apkInfo = ApkInfo()
                        // upgradeWay is set to 2 here, while BaiduUpdateUtil leaves it unset.
                        apkInfo.upgradeWay = 2
                        apkInfo.updateDetail = appBean.releaseNote
                        apkInfo.forceUpdate = appBean.isShouldForceToUpdate
                        apkInfo.versionCode = appBean.versionCode
                        apkInfo.versionName = appBean.versionName
                        apkInfo.url = appBean.downloadURL
                        // Example: with an empty releaseNote and updateDetail "Fixes", the stored
                        // detail becomes "Fixes".
                        if (StringUtil.isEmpty(apkInfo.updateDetail)){
                            apkInfo.updateDetail = updateDetail
                        }
                        UpdateUtil.mApkInfo = apkInfo
                        // A sticky post is kept by EventBus, so a subscriber that registers after
                        // the check finishes still receives UPDATE_APP.
                        EventBus.getDefault().postSticky(MessageEvent(EventCode.UPDATE_APP, "有版本", null))
                    }

                    override fun checkUpdateFailed(e: Exception) {
                        //更新检测失败回调
                        LogUtils.w("pgyer", "check update failed ", e)
                    }
                })
        .setDownloadFileListener(object : DownloadFileListener {
            // The failure is only logged; no event tells the UI that the download stopped.
            override fun downloadFailed() {
                //下载失败
                LogUtils.e("pgyer", "download apk failed")

            }

            override fun onProgressUpdate(vararg integers: Int?) {
                // The integers array is concatenated as an object, so only its size and first
                // element give readable numbers.
                LogUtils.e("pgyer", "update download apk progress" + integers + "integers.size = " + integers.size + "integers.size = " + integers[0]!!)
            }

            override fun downloadSuccessful(file: File) {
                //下载成功
                TODO("not implemented")
            }
        })
        .register()


    }
}
