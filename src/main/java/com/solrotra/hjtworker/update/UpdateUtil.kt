/*
 * Runs the app's self-update flow. checkUpdate asks Bugly Beta for an upgrade and reports whether
 * no ApkInfo is held. showUpdateDialog shows a forced, non-cancelable dialog whose confirm button
 * calls downloadAPP, but only while Constants.NET_WORK_STATUS_ABLE is true. downloadAPP posts a
 * notification and opens a progress dialog, then uses FileDownloader to fetch mApkInfo's url into
 * a versioned file under external storage, feeding progress to both. On completion installApk
 * hands that file to the system installer; on failure the dialog closes and a toast explains why.
 * All state sits in companion fields shared across calls, so mApkInfo must be set before
 * downloading or installing.
 */
package com.solrotra.hjtworker.update

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.ApkInfo
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.FileUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.dialog.ProgressDialog
import com.solrotra.hjtworker.widget.dialog.UpdateDialog
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.bugly.beta.Beta
import java.io.File
import java.net.SocketException

/**
 * Has no instance state; all behaviour and shared state live in the companion object.
 */
class UpdateUtil {


    companion object {

        /**
         * Built once in initNotification and reused by every callback, so the title, text and
         * progress set on it carry over into later notifications.
         */
        var mBuilder: NotificationCompat.Builder? = null
        /**
         * Obtained in initNotification; the callbacks skip notification updates while it is still
         * null.
         */
        var mNotificationManager: NotificationManager? = null
        /**
         * Replaced by a new dialog on every downloadAPP call, so callbacks always update the
         * latest one.
         */
        var mProgressDialog: ProgressDialog? = null
        /**
         * Created once and reused until init clears it.
         */
        private var mUpdateDialog: UpdateDialog? = null
        /**
         * Read by checkUpdate, downloadAPP and downPath; it is not assigned in this file.
         */
        var mApkInfo: ApkInfo? = null
        var hasShowUpdateDialog = false
        //app保存路径
        private val fileDownPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "AppUpdate"
        /**
         * Recomputed on every read from the current versionCode, e.g. versionCode 12 gives
         * .../AppUpdate/gjt_v12.apk; it throws if mApkInfo is null, so downloadAPP checks that
         * first.
         */
        private val downPath: String
            get() = "${fileDownPath}${File.separator}gjt_v${mApkInfo!!.versionCode}.apk"

        fun checkUpdate(context: Context): Boolean {
            //bugly 检查升级
            Beta.checkUpgrade(false, true)
            // The result reflects mApkInfo as it stands right after the check call returns; true
            // means no update info is held.
            return mApkInfo == null
        }

        /**
         * Clearing the dialog makes the next showUpdateDialog build a fresh one with the new
         * context.
         */
        fun init() {
            mUpdateDialog = null
            hasShowUpdateDialog = false
        }

        fun showUpdateDialog(context: Context) {
            // Only the first call builds the dialog, so later calls reuse it with the context it
            // was first given.
            if (mUpdateDialog == null) {
                mUpdateDialog = UpdateDialog(context)
                mUpdateDialog?.setOnClickListener(object : UpdateDialog.OnClickListener {
                    override fun onConfrimClick() {
                       // When the network flag is false, confirm does nothing, and the dialog
                       // cannot be cancelled, so the user stays on it.
                       if( Constants.NET_WORK_STATUS_ABLE){
                           // 底部开始下载
                           downloadAPP(context)
                       }
                    }
                })
                mUpdateDialog?.setForceUpdate() //设置强制升级
                mUpdateDialog?.setCancelable(false)
            }
            // Skips show when the dialog is already visible, so repeated calls do not stack it.
            if (!mUpdateDialog!!.isShowing) mUpdateDialog?.show()
        }

        /**
         * 在底部下载
         * */
        internal fun downloadAPP(context: Context) {
            // Both guards return silently, before any notification or progress dialog appears.
            if (mApkInfo == null) return
            if (StringUtil.isEmpty(mApkInfo?.url)) return
            // Must run before the download so mNotificationManager and mBuilder exist when the
            // callbacks use them.
            initNotification(context)
            mProgressDialog = ProgressDialog(context)
            mProgressDialog?.setCancelable(false)
            mProgressDialog?.show()
            mProgressDialog?.setNumberProgressBarMax(100)
            // 下载
            val url = mApkInfo!!.url!!
            FileDownloader.setup(context)
            // Forced re-download means any file already at downPath is fetched again rather than
            // reused.
            FileDownloader.getImpl().create(url).setPath(downPath).setForceReDownload(true).setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    LogUtils.d(("FileDownloader " + Thread.currentThread().name), "等待" + "soFarBytes = " + soFarBytes + "   totalBytes = " + totalBytes)
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    // Computed in Long so soFarBytes * 100 cannot overflow Int; e.g. 5,242,880 of
                    // 10,485,760 bytes gives 50. An unknown total (0 or less) shows 0.
                    val progress = if (totalBytes <= 0) 0L else soFarBytes.toLong() * 100 / totalBytes
                    LogUtils.d(("FileDownloader " + Thread.currentThread().name), "下载进度回调  soFarBytes = " + soFarBytes + "    totalBytes = " + totalBytes + "  progress = " + progress)
                    mProgressDialog?.setNumberProgressBarMax(100)
                    mProgressDialog?.setNumberProgressBarProgress(progress.toInt())
                    if (mNotificationManager != null) {
                        // Uses notification id 0, the same as every other notify here, so it
                        // replaces the existing notification.
                        val notification = mBuilder?.setContentTitle("正在下载")?.setProgress(100, progress.toInt(), false)?.build()
                        mNotificationManager?.notify(0, notification)
                    }
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    LogUtils.d(("FileDownloader " + Thread.currentThread().name), "暂停" + "   soFarBytes = " + soFarBytes + "    totalBytes = " + totalBytes)
                }

                override fun completed(task: BaseDownloadTask?) {
                    LogUtils.d(("FileDownloader " + Thread.currentThread().name), "完成下载")
                    mProgressDialog?.dismiss()
                    if (mNotificationManager != null) {
                        val notification = mBuilder?.setContentTitle("下载完成")?.setContentText("点击安装")?.setProgress(0, 0, false)?.build()
                        mNotificationManager?.notify(0, notification)
                    }
                    // The notification posted just above is immediately reposted by installApk
                    // with a content intent attached.
                    installApk(context)
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    /*出异常时 都会通过该方法回调，可以通过e.getMessage()拿到异常信息。*/
                    LogUtils.d(("FileDownloader " + Thread.currentThread().name), e.toString() + " 下载出错 " + e?.message + "  ")
                    mProgressDialog?.dismiss()
                    if (mNotificationManager != null) {
                        val notification = mBuilder?.setContentTitle("下载失败")?.setContentText("")?.setProgress(0, 0, false)?.build()
                        mNotificationManager?.notify(0, notification)
                    }
                    // A SocketException gets a connection message; any other error shows its
                    // message text.
                    if (e is SocketException) {
                        context.toast("网络连接失败，请联网重试", Toast.LENGTH_LONG)
                    } else {
                        context.toast("下载出错 ${e?.message}", Toast.LENGTH_LONG)
                    }
                }

                override fun warn(task: BaseDownloadTask?) {
                    // 在下载队列中(正在等待/正在下载)已经存在相同下载连接与相同存储路径的任务。
                    LogUtils.d(("FileDownloader " + Thread.currentThread().name), "已存在相同下载")
                }
            }).start()
        }


        //需要在下载之前初始化Notification：
        private fun initNotification(context: Context) {

            if (mNotificationManager == null){
                // Set before the builder is created because getNotificationBuilder registers the
                // channel through this manager.
                mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            //兼容8.0通知
            if (mBuilder == null) {
                // Builder and channel id "1" are created only once per process; later calls just
                // repost the current builder state.
                mBuilder = getNotificationBuilder(context, "1", "桂薪保")
                mBuilder?.setProgress(100, 0, false)?.setSmallIcon(R.mipmap.app_logo)?.setContentInfo("下载中...")?.setContentTitle("正在下载")
            }
            val notify1 = mBuilder?.build()
            // Posts the starting notification at 0 percent before any progress arrives.
            mNotificationManager?.notify(0, notify1)
        }
        @SuppressLint("NewApi")
        //安装apk
        internal fun installApk(context: Context) {
            //安装apk
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                    val apkFile = File(downPath)
                    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apkFile)
                    // setFlags replaces all flags set earlier, so NEW_TASK is set again and read
                    // permission is added after it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setDataAndType(Uri.parse("file://" + downPath), "application/vnd.android.package-archive")
                }
                // Lets tapping the notification reopen the installer if the user leaves the
                // installer screen.
                val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                if (mNotificationManager != null) {
                    val notification = mBuilder?.setContentTitle("下载完成")?.setContentText("点击安装")?.setProgress(0, 0, false)?.setContentIntent(pendingIntent)?.build()
                    mNotificationManager?.notify(0, notification)
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                println("安装失败")
                context.toast("安装失败")
                FileUtil.deleteFile(downPath)
                e.printStackTrace()
            }

        }

        // 兼容8.0通知
        private fun getNotificationBuilder(context: Context, channelId: String, channelName: String): NotificationCompat.Builder {
            // Channels exist only from Android 8.0; on older versions the channel id passed to the
            // builder is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0自动渠道设置
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(channelId, channelName, importance)
                channel.canBypassDnd() //可否绕过，请勿打扰模式
                channel.enableLights(false) //闪光
                channel.lockscreenVisibility = Notification.VISIBILITY_SECRET //锁屏不显示通知
                channel.lightColor = Color.RED //指定闪光是的灯光颜色
                channel.canShowBadge() //桌面launcher消息角标
                channel.enableVibration(false) //是否允许震动
                channel.group //获取通知渠道组
                channel.setBypassDnd(true) //设置可绕过 请勿打扰模式
                // Vibration is disabled just above, so this pattern has no effect while it stays
                // disabled.
                channel.vibrationPattern = longArrayOf(100, 100, 200) //设置震动模式
                channel.shouldShowLights() //是否会闪光
                channel.setSound(null, null)
                // Overrides the DEFAULT importance given to the constructor, so the channel is
                // registered as LOW.
                channel.importance = NotificationManager.IMPORTANCE_LOW
                // If the manager is still null, no channel is created and notifications on that
                // channel will not show.
                mNotificationManager?.createNotificationChannel(channel)

            }
            // 先构造出Notification对象
            val builder = NotificationCompat.Builder(context, channelId)
            builder.priority = NotificationCompat.PRIORITY_DEFAULT
            builder.setSmallIcon(R.mipmap.app_logo)
            // Auto-cancel removes the notification once the user taps it.
            builder.setAutoCancel(true)
            return builder
        }
    }
}
