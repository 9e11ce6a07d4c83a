// Stand-in for the project's extended CameraView 1.x CameraUtils: decodes and shrinks pictures (on the calling thread).
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class CameraUtils {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /** Longest side of a decoded snapshot. */
    private static final int MAX_SIDE = 640;

    /** Decodes a JPEG, sampled down so that its longest side is at most 640 px (null if not decodable). */
    public static void decodeBitmapCompress(byte[] jpeg, BitmapCallback callback) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        callback.onBitmapReady(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o));
    }

    /** A copy of {@code src} whose JPEG is at most {@code maxKb} KB: lower quality first, then smaller sides. */
    public static void decodeBitmapCompress(Bitmap src, int maxKb, BitmapCallback callback) {
        Bitmap image = src;
        byte[] jpeg = compress(image, 90);
        for (int quality = 80; jpeg.length > maxKb * 1024 && quality >= 10; quality -= 10) jpeg = compress(image, quality);
        while (jpeg.length > maxKb * 1024 && image.getWidth() > 16 && image.getHeight() > 16) {
            image = Bitmap.createScaledBitmap(image, image.getWidth() * 4 / 5, image.getHeight() * 4 / 5, true);
            jpeg = compress(image, 10);
        }
        callback.onBitmapReady(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    private static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
