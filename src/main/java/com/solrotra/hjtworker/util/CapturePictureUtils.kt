/*
 * The bitmap height is the vertical padding plus the summed child heights, so margins between
 * children are left out. Both sides are at least 1, so an unmeasured layout still yields a white
 * bitmap.
 */
package com.solrotra.hjtworker.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.LinearLayout

/**
 * 把整个 LinearLayout（所有子 View 的高度之和）画成 Bitmap
 */
object CapturePictureUtils {
    @JvmStatic
    fun snapshotByLinearLayout(layout: LinearLayout): Bitmap {
        var h = layout.paddingTop + layout.paddingBottom
        for (i in 0 until layout.childCount) h += layout.getChildAt(i).height
        val bitmap = Bitmap.createBitmap(layout.width.coerceAtLeast(1), h.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        layout.draw(canvas)
        return bitmap
    }
}
