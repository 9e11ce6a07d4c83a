// Stand-in for the SenseTime silent liveness SDK and its demo wrapper. There is no face model and
// no licence: a frame "shows a face" when the luma inside the mask varies (std-dev >= 12).
package com.sensetime.liveness.silent.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;

public final class SilentLivenessUtil {
    private static final SilentLivenessUtil INSTANCE = new SilentLivenessUtil();
    private static final double MIN_FACE_STD_DEV = 12;

    private WeakReference<? extends OnLivenessListenerPage> listener;
    private boolean initialized;
    private boolean running;
    private long startTime;
    private int detectTimeoutSeconds = 10;

    public static SilentLivenessUtil getInstance() { return INSTANCE; }

    /** Initialisation finishes asynchronously on the main thread with onInitialized(). */
    public synchronized void build(Context context, WeakReference<? extends OnLivenessListenerPage> listener) {
        this.listener = listener;
        initialized = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) { initialized = true; }
            deliver(OnLivenessListenerPage::onInitialized);
        });
    }

    public synchronized void start() {
        running = true;
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() { running = false; }

    public synchronized void release() {
        running = false;
        initialized = false;
        listener = null;
    }

    public synchronized void clearListener() { listener = null; }

    /** Seconds without a face after start() before onError(STID_E_TIMEOUT). */
    public synchronized void setDetectTimeout(int seconds) { detectTimeoutSeconds = seconds; }

    /** Without a face model there is no face size: distance is always reported as 0 (fine). */
    public void setFaceDistanceRate(float min, float max) {}

    public String getLibraryVersion() { return "stand-in-1.0"; }

    public String getVersion() { return "stand-in-1.0"; }

    public String getErrorNotice(ResultCode code) {
        if (code == null) return "";
        switch (code) {
            case OK: return "检测成功";
            case STID_E_TIMEOUT: return "检测超时，请重试";
            case STID_E_INVALID_ARGUMENTS: return "参数错误";
            default: return "检测出错：" + code.name();
        }
    }

    /**
     * One camera frame (NV21, size as captured; rotation turns it upright; rect is the mask in
     * upright picture coordinates). Frames are ignored before initialisation and outside start/stop.
     */
    public void checkFace(byte[] data, PixelFormat format, Size size, Rect rect, boolean frontCamera, int rotation) {
        synchronized (this) {
            if (!initialized || !running) return;
        }
        int w = size.getWidth(), h = size.getHeight();
        if (format != PixelFormat.NV21 || data == null || w <= 0 || h <= 0 || data.length < w * h * 3 / 2) {
            synchronized (this) { running = false; }
            deliver(l -> l.onError(ResultCode.STID_E_INVALID_ARGUMENTS));
            return;
        }
        boolean swap = rotation % 180 != 0;
        int ow = swap ? h : w, oh = swap ? w : h;
        int[] argb = uprightArgb(data, w, h, rotation);
        Rect box = rect == null ? new Rect() : new Rect(rect);
        if (box.isEmpty() || !box.intersect(0, 0, ow, oh)) box.set(0, 0, ow, oh);
        boolean face = lumaStdDev(argb, ow, box) >= MIN_FACE_STD_DEV;
        // This stub always reports every face part as uncovered, while the SDK fills these values
        // from its face model.
        FaceOcclusion occlusion = new FaceOcclusion(0, 0, 0, 0);
        deliver(l -> l.onStatusUpdate(face ? 0 : 1, occlusion, 0));
        if (!face) {
            boolean timedOut;
            synchronized (this) {
                timedOut = running && SystemClock.elapsedRealtime() - startTime > detectTimeoutSeconds * 1000L;
                if (timedOut) running = false;
            }
            if (timedOut) deliver(l -> l.onError(ResultCode.STID_E_TIMEOUT));
            return;
        }
        synchronized (this) {
            if (!running) return;
            running = false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(argb, ow, oh, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = out.toByteArray();
        // Here the result bytes are the same JPEG that is passed as the image, whereas the SDK
        // returns its own detection result payload, separate from the images.
        deliver(l -> l.onDetectOver(ResultCode.OK, jpeg, Collections.singletonList(jpeg), box));
    }

    private synchronized OnLivenessListenerPage current() {
        return listener == null ? null : listener.get();
    }

    private interface Call { void run(OnLivenessListenerPage l); }

    /** Callbacks run on the main thread (callers update views from them). */
    private void deliver(Call call) {
        Runnable r = () -> {
            OnLivenessListenerPage l = current();
            if (l != null) call.run(l);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    /** NV21 to ARGB, turned clockwise by rotation (0/90/180/270). */
    private static int[] uprightArgb(byte[] nv21, int w, int h, int rotation) {
        boolean swap = rotation % 180 != 0;
        int ow = swap ? h : w, oh = swap ? w : h;
        int[] out = new int[ow * oh];
        for (int oy = 0; oy < oh; oy++) {
            for (int ox = 0; ox < ow; ox++) {
                int sx, sy;
                switch (((rotation % 360) + 360) % 360) {
                    case 90: sx = oy; sy = h - 1 - ox; break;
                    case 180: sx = w - 1 - ox; sy = h - 1 - oy; break;
                    case 270: sx = w - 1 - oy; sy = ox; break;
                    default: sx = ox; sy = oy;
                }
                int uv = w * h + (sy >> 1) * w + (sx & ~1);
                int y = Math.max(0, (nv21[sy * w + sx] & 0xff) - 16) * 1192;
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(y + 1634 * v), g = clamp(y - 833 * v - 400 * u), b = clamp(y + 2066 * u);
                out[oy * ow + ox] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return out;
    }

    private static int clamp(int v) { return v < 0 ? 0 : Math.min(v, 262143); }

    private static double lumaStdDev(int[] argb, int stride, Rect box) {
        double sum = 0, sq = 0;
        int n = 0;
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                int p = argb[y * stride + x];
                double l = 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff);
                sum += l;
                sq += l * l;
                n++;
            }
        }
        if (n == 0) return 0;
        double mean = sum / n;
        return Math.sqrt(Math.max(0, sq / n - mean * mean));
    }
}
