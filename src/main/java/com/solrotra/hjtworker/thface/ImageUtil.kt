/*
 * Turns camera YUV_420_888 images into packed I420 or NV21 byte arrays, converts NV21 bytes into
 * ARGB pixels, and writes bitmaps out as PNG files.
 */
package com.solrotra.hjtworker.thface

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import java.io.File
import java.io.FileOutputStream

/**
 * YUV_420_888 帧转换与保存
 */
object ImageUtil {
    const val COLOR_FORMAT_I420 = 1
    const val COLOR_FORMAT_NV21 = 2

    /** Image 转 I420（type 1）或 NV21（type 2）字节 */
    @JvmStatic
    fun getBytesFromImageAsType(image: Image, type: Int): ByteArray {
        require(image.format == ImageFormat.YUV_420_888) { "需要 YUV_420_888" }
        val w = image.width
        val h = image.height
        // Full-size luma plus two quarter-size chroma planes, e.g. 640x480 gives 307200 + 76800 +
        // 76800 = 460800 bytes.
        val out = ByteArray(w * h * 3 / 2)
        val planes = image.planes
        // Y
        copyPlane(planes[0].buffer, planes[0].rowStride, planes[0].pixelStride, w, h, out, 0, 1)
        val cw = w / 2
        val ch = h / 2
        // Any type other than COLOR_FORMAT_NV21 produces I420.
        if (type == COLOR_FORMAT_NV21) {
            // V U 交错
            copyPlane(planes[2].buffer, planes[2].rowStride, planes[2].pixelStride, cw, ch, out, w * h, 2)
            copyPlane(planes[1].buffer, planes[1].rowStride, planes[1].pixelStride, cw, ch, out, w * h + 1, 2)
        } else {
            // I420 keeps U and then V as separate blocks of cw*ch bytes.
            copyPlane(planes[1].buffer, planes[1].rowStride, planes[1].pixelStride, cw, ch, out, w * h, 1)
            copyPlane(planes[2].buffer, planes[2].rowStride, planes[2].pixelStride, cw, ch, out, w * h + cw * ch, 1)
        }
        return out
    }

    /**
     * Reads by absolute index, so the buffer position never moves, and rowStride skips any padding
     * at the end of each row.
     */
    private fun copyPlane(buf: java.nio.ByteBuffer, rowStride: Int, pixelStride: Int, w: Int, h: Int,
                          out: ByteArray, offset: Int, outStep: Int) {
        var o = offset
        for (row in 0 until h) {
            val base = row * rowStride
            for (col in 0 until w) {
                out[o] = buf.get(base + col * pixelStride)
                o += outStep
            }
        }
    }

    /** NV21 转 ARGB 像素 */
    @JvmStatic
    fun decodeYUV420SP(data: ByteArray, width: Int, height: Int): IntArray {
        val frameSize = width * height
        val rgb = IntArray(frameSize)
        for (j in 0 until height) {
            // Each chroma row serves two luma rows: for width 4, rows 0 and 1 both start at
            // frameSize and rows 2 and 3 at frameSize + 4.
            var uvp = frameSize + (j shr 1) * width
            var u = 0
            var v = 0
            for (i in 0 until width) {
                val yp = j * width + i
                val y = maxOf(0, (data[yp].toInt() and 0xff) - 16)
                // One V,U pair is read at each even column and reused for the odd column after it.
                if (i and 1 == 0) {
                    v = (data[uvp++].toInt() and 0xff) - 128
                    u = (data[uvp++].toInt() and 0xff) - 128
                }
                val y1192 = 1192 * y
                // Each channel is clamped to an 18-bit range (0..262143), so the shifts below take
                // its top 8 bits into the red, green and blue positions under full alpha.
                val r = (y1192 + 1634 * v).coerceIn(0, 262143)
                val g = (y1192 - 833 * v - 400 * u).coerceIn(0, 262143)
                val b = (y1192 + 2066 * u).coerceIn(0, 262143)
                rgb[yp] = -0x1000000 or (r shl 6 and 0xff0000) or (g shr 2 and 0xff00) or (b shr 10 and 0xff)
            }
        }
        return rgb
    }

    /** 保存为 PNG：folder + fileName，目录不存在时创建 */
    @JvmStatic
    fun savePic(bitmap: Bitmap, folder: String, fileName: String) {
        val dir = File(folder)
        if (!dir.exists()) dir.mkdirs()
        // PNG ignores the quality value; an existing file with the same name is overwritten.
        FileOutputStream(File(dir, fileName)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
