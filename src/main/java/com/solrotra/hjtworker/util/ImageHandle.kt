package com.solrotra.hjtworker.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * 图片处理：Base64 互转、压缩、加水印、dp 转 px
 */
object ImageHandle {

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** JPEG（质量 90）后 Base64，无换行；null 返回 "" */
    @JvmStatic
    fun bitmapToBase64(bitmap: Bitmap?): String {
        if (bitmap == null) return ""
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    @JvmStatic
    fun bitmapFileToBase64(path: String?): String = bitmapToBase64(path?.let { BitmapFactory.decodeFile(it) })

    /** 压缩到 JPEG 不超过 maxSize KB（先降质量，再缩小尺寸） */
    @JvmStatic
    fun encode(bitmap: Bitmap?, maxSize: Int): Bitmap? {
        if (bitmap == null) return null
        val limit = maxSize * 1024
        var bmp: Bitmap = bitmap
        while (true) {
            var quality = 90
            var bytes = jpeg(bmp, quality)
            while (bytes.size > limit && quality > 30) {
                quality -= 15
                bytes = jpeg(bmp, quality)
            }
            if (bytes.size <= limit || bmp.width < 64 || bmp.height < 64) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: bmp
            }
            bmp = Bitmap.createScaledBitmap(bmp, bmp.width * 3 / 4, bmp.height * 3 / 4, true)
        }
    }

    private fun jpeg(bmp: Bitmap, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }

    @JvmStatic
    fun stringToBitmap(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        return try {
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /** 在图片底部居中绘制文字（字号 textSize dp，白字加黑色描影） */
    @JvmStatic
    fun drawTextBtmToBottom(context: Context, bitmap: Bitmap?, text: String, textSize: Int): Bitmap? {
        if (bitmap == null) return null
        val result = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            this.textSize = dp2px(context, textSize.toFloat()).toFloat()
            setShadowLayer(1f, 0f, 1f, Color.BLACK)
        }
        val x = (result.width - paint.measureText(text)) / 2
        val y = result.height - dp2px(context, 4f).toFloat()
        Canvas(result).drawText(text, x, y, paint)
        return result
    }
}
