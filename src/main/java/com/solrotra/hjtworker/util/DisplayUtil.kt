/*
 * Pins the text scale in one of two ways: rewriting the given Resources in place, or creating a
 * context from a copied configuration for attachBaseContext.
 */
package com.solrotra.hjtworker.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

/**
 * 固定字体缩放，不跟随系统字体大小
 */
object DisplayUtil {

    @JvmStatic
    fun getResources(context: Context, resources: Resources, fontScale: Float): Resources {
        val config = resources.configuration
        // The configuration is changed and pushed back only when the scale differs, which avoids
        // needless updates.
        if (config.fontScale != fontScale) {
            config.fontScale = fontScale
            @Suppress("DEPRECATION")
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        return resources
    }

    @JvmStatic
    fun attachBaseContext(context: Context, fontScale: Float): Context {
        val config = Configuration(context.resources.configuration)
        // Returns the original context untouched when it already has the requested scale.
        if (config.fontScale == fontScale) return context
        config.fontScale = fontScale
        return context.createConfigurationContext(config)
    }
}
