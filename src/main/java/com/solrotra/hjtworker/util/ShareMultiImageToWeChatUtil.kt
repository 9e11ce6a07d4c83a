package com.solrotra.hjtworker.util

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

/**
 * 通过系统分享把文件/图片发给微信好友或 QQ 好友
 */
object ShareMultiImageToWeChatUtil {
    private const val WX_PKG = "com.tencent.mm"
    private const val WX_UI = "com.tencent.mm.ui.tools.ShareImgUI"
    private const val QQ_PKG = "com.tencent.mobileqq"
    private const val QQ_UI = "com.tencent.mobileqq.activity.JumpActivity"

    /** 文件分享到微信好友 */
    @JvmStatic
    fun shareWechatFriend(context: Context?, file: File) {
        context ?: return
        share(context, file, mimeOf(file), WX_PKG, WX_UI, "微信")
    }

    @JvmStatic
    fun shareWechatImageFriend(activity: Activity, file: File) = share(activity, file, "image/*", WX_PKG, WX_UI, "微信")

    @JvmStatic
    fun shareImageToQQ(activity: Activity, file: File) = share(activity, file, "image/*", QQ_PKG, QQ_UI, "QQ")

    private fun mimeOf(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase()) ?: "*/*"

    private fun share(context: Context, file: File, mime: String, pkg: String, cls: String, appName: String) {
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show()
            return
        }
        val installed = try {
            context.packageManager.getPackageInfo(pkg, 0); true
        } catch (e: Exception) {
            false
        }
        if (!installed) {
            Toast.makeText(context, "检查到您手机没有安装${appName}，请安装后使用该功能", Toast.LENGTH_SHORT).show()
            return
        }
        val uri: Uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            component = ComponentName(pkg, cls)
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
