package com.solrotra.hjtworker.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.Image
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

/**
 * 截屏、保存图片、通知相册、角标背景
 */
object PictureUtil {

    /** 圆角纯色背景（角标） */
    @JvmStatic
    fun getBGDrawable(context: Context, color: String?): Drawable = GradientDrawable().apply {
        cornerRadius = ImageHandle.dp2px(context, 8f).toFloat()
        setColor(try { Color.parseColor(color) } catch (e: Exception) { Color.RED })
    }

    /** ImageReader 的 RGBA_8888 截屏帧转 Bitmap */
    @JvmStatic
    fun imageTOBitmap(image: Image, width: Int, height: Int): Bitmap {
        val plane = image.planes[0]
        val pixelStride = plane.pixelStride
        val rowPadding = plane.rowStride - pixelStride * width
        val full = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888)
        full.copyPixelsFromBuffer(plane.buffer)
        image.close()
        return Bitmap.createBitmap(full, 0, 0, width, height)
    }

    /** 保存到 Pictures 目录，文件名 name_时间.jpg */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, name: String): File {
        @Suppress("DEPRECATION")
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, "${name}_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }

    /** 通知媒体库扫描新图片 */
    @JvmStatic
    fun updateAlbum(context: Context?, file: File) {
        @Suppress("DEPRECATION")
        context?.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    }
}
