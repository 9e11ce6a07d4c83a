/*
 * Converts a camera preview frame into a Bitmap, and flattens a Bitmap into packed per-pixel
 * colour bytes. decodeToBitMap rotates the NV21 preview bytes 270 degrees and wraps them as a
 * YuvImage with width and height swapped. It then compresses that image to JPEG at quality 80 and
 * decodes the JPEG back, returning null on any exception. getPixelsBGR reads the bitmap row by row
 * from the top, left to right within each row.
 */
package com.solrotra.hjtworker.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera

import java.io.ByteArrayOutputStream

import YUVImageUtil

class CameraBitmapUtil {
    companion object {

        /**
         * 将相机采集的原始数据转位为BitMap
         */
        fun decodeToBitMap(data: ByteArray?, camera: Camera?): Bitmap? {
            // A missing frame or camera returns null before the camera parameters are read.
            if (data == null || camera == null) return null
            var stream: ByteArrayOutputStream? = null
            try {
                // The preview size is read from the camera on every call, and the frame bytes are
                // taken to match it.
                val size = camera.parameters.previewSize //获取预览大小
                // Turned 270 degrees, the frame is as high as the preview is wide: the rotated
                // bytes are wrapped as NV21 with width and height swapped.
                val image = YuvImage(
                    YUVImageUtil.rotateYUV420Degree270(
                        data,
                        size.width,
                        size.height
                    ), ImageFormat.NV21, size.height, size.width, null
                ) //将nv21 data保存成yuvImage
                stream = ByteArrayOutputStream()
                // The rectangle spans the whole rotated frame, so a 640x480 preview gives a rect
                // 480 wide and 640 high.
                image.compressToJpeg(
                    Rect(0, 0, size.height, size.width),
                    80,
                    stream
                ) //将yuvImage转换成jpg,写到outputstream中
                // decodeByteArray returns null if the JPEG bytes cannot be decoded, and that null
                // is passed straight back.
                return BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size()) //再用bitmapfactory将outputstream转换成bitmap
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on both the success and failure paths; stream is still null only if the
                // failure happened before it was created.
                stream?.close()
            }
            return null
        }

        /**
         * Returns null for a recycled bitmap. Otherwise it returns width*height*3 bytes with alpha
         * dropped, so a 100x50 bitmap gives 15000 bytes.
         */
        fun getPixelsBGR(bmp: Bitmap): ByteArray? {
            if (bmp.isRecycled) {
                return null
            }
            val width: Int = bmp.width
            val height: Int = bmp.height
            println("宽=" + width + "高=" + height)
            val pixels = ByteArray(width * height * 3)
            var i = 0
            var color: Int
            for (row in 0 until height) {
                for (col in 0 until width) {
                    // Bytes are written red, green, blue per pixel, and a channel of 200 is stored
                    // as the signed byte -56 with the same bits.
                    color = bmp.getPixel(col, row)
                    pixels[i++] = Color.red(color).toByte()
                    pixels[i++] = Color.green(color).toByte()
                    pixels[i++] = Color.blue(color).toByte()
                }
            }
            return pixels
        }
    }
}
