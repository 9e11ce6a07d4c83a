package com.solrotra.hjtworker.util

import android.content.Context
import android.location.LocationManager
import com.solrotra.hjtworker.App

/**
 * 权限与系统开关
 */
object PermissionUtils {
    /** 系统定位服务（GPS 或网络定位）是否打开 */
    @JvmStatic
    fun openLocationService(): Boolean {
        val lm = App.app.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
