/*
 * Scales a bitmap to a view's measured height, keeping its aspect ratio, and passes the result to
 * a callback as a drawable. The work waits for a draw listener because measured sizes exist only
 * after layout. A null view or bitmap gets a null callback at once.
 */
package com.solrotra.hjtworker.util

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver
import kotlin.math.roundToInt

class ImageUtil {
    companion object {
        fun scaleImage(view: View?, bitmap: Bitmap?, callback: ((drawable: Drawable?) -> Unit)?) {
            if (view == null || bitmap == null) {
                callback?.invoke(null)
                return
            }
            // The listener runs on the first draw and is then removed (after that draw, since a draw
            // listener cannot be removed while draws are dispatched).
            view.viewTreeObserver.addOnDrawListener(object : ViewTreeObserver.OnDrawListener {

                override fun onDraw() {

                    // Draws that arrive before the posted removal below find the source already
                    // recycled and return here, so the callback runs once.
                    if (bitmap.isRecycled) {
                        return
                    }

                    // 获取imageView的宽和高
                    val vw = view.measuredWidth
                    val vh = view.measuredHeight
                    println("bitmap.width -> ${bitmap.width}, bitmap.height -> ${bitmap.height}, view.measuredWidth -> ${view.measuredWidth}, view.measuredHeight -> ${view.measuredHeight}")
                    val offset = (bitmap.height - vh) / 2

                    val point = Point()
                    point.set(vw, vh)//设置宽和高

                    val height = point.y
                    // Width keeps the source ratio: a 400x200 bitmap in a view 100 high gives 400
                    // * 100 / 200 = 200.
                    val width = bitmap.width * height * 1f / bitmap.height

                    val finallyBitmap = Bitmap.createScaledBitmap(bitmap, width.roundToInt(), point.y, false)
                    // createScaledBitmap can return the same instance when the size already
                    // matches. In that case the source must not be recycled, because it is the
                    // result.
                    if (finallyBitmap != bitmap) {
                        bitmap.recycle()
                        System.gc()
                    }
                    println("finallyBitmap.width -> ${finallyBitmap.width}, finallyBitmap.height -> ${finallyBitmap.height}")
                    callback?.invoke(BitmapDrawable(view.resources, finallyBitmap))
                    val listener = this
                    view.post { view.viewTreeObserver.removeOnDrawListener(listener) }
                }
            })
        }
    }
}
