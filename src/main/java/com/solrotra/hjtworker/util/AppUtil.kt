/*
 * Reads version data from the app's own package info, empties the cache folders and guesses
 * keyboard visibility from the window geometry.
 */
package com.solrotra.hjtworker.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import java.io.File

/**
 * 应用信息
 */
object AppUtil {

    private fun packageInfo(context: Context) = context.packageManager.getPackageInfo(context.packageName, 0)

    @JvmStatic
    fun getVersionName(context: Context): String = packageInfo(context).versionName ?: ""

    @JvmStatic
    fun getVersionCode(context: Context): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo(context).longVersionCode.toInt()
        else @Suppress("DEPRECATION") packageInfo(context).versionCode

    @JvmStatic
    fun getPackageName(context: Context?): String = context?.packageName ?: ""

    /** 清除内部与外部缓存目录 */
    @JvmStatic
    fun clearAllCache(context: Context) {
        clearDir(context.cacheDir)
        clearDir(context.externalCacheDir)
    }

    private fun clearDir(dir: File?) {
        // Deletes the contents but keeps the cache folders themselves; a missing external cache is
        // skipped.
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** 软键盘是否显示：可见区域比根视图矮出 1/4 以上 */
    @JvmStatic
    fun isSoftShowing(activity: Activity?): Boolean {
        val root = activity?.window?.decorView ?: return false
        val rect = Rect()
        root.getWindowVisibleDisplayFrame(rect)
        val height = root.height
        // E.g. a root 2000 px high with visible bottom 1200 hides 800, which is above 500, so
        // true; an unmeasured root with height 0 gives false.
        return height > 0 && height - rect.bottom > height / 4
    }
}
