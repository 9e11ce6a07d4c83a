package com.solrotra.hjtworker.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * 设备信息（H5 请求头 p5-p8 用）
 */
object PhoneUtil {

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** 网络国家码，取不到时用系统地区 */
    @JvmStatic
    fun getNetworkCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val code = tm?.networkCountryIso
        return if (code.isNullOrEmpty()) context.resources.configuration.locale.country else code
    }

    /** 渠道号（manifest 中的 UMENG_CHANNEL） */
    @JvmStatic
    fun getAppChannel(context: Context): String = ApplicationUtil.getChannelName("UMENG_CHANNEL") ?: ""

    @JvmStatic
    fun getResolution(context: Context): String {
        val dm = context.resources.displayMetrics
        return "${dm.widthPixels}x${dm.heightPixels}"
    }

    /** 设备识别码：无电话权限时用 ANDROID_ID */
    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getIMEI(context: Context): String {
        val id = try {
            @Suppress("DEPRECATION")
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId
        } catch (e: Exception) {
            null
        }
        return if (id.isNullOrEmpty()) Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "" else id
    }
}
