/*
 * Opens the dialer with the trimmed number filled in but never places the call; blank input or a
 * null context does nothing, and a non-activity context gets a new task.
 */
package com.solrotra.hjtworker.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 打开拨号界面
 */
class CallPhoneUtil {
    fun call(context: Context?, tel: String?) {
        if (context == null || tel.isNullOrBlank()) return
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.trim()))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
