// Stand-in for CameraView 1.x (com.otaliastudios.cameraview.CameraView): no camera here; a snapshot is the JPEG of a plain grey frame.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private final List<CameraListener> mListeners = new ArrayList<CameraListener>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private int mJpegQuality = 100;
    private boolean mStarted;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** No shutter sound here. */
    public void setPlaySounds(boolean playSounds) {
    }

    public void setJpegQuality(int quality) {
        mJpegQuality = quality;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public void destroy() {
        stop();
        mListeners.clear();
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null) mListeners.add(listener);
    }

    /** While started: makes a JPEG of a grey frame the size of the view and posts it to the listeners. */
    public void captureSnapshot() {
        if (!mStarted) return;
        int w = getWidth() > 0 ? getWidth() : 480;
        int h = getHeight() > 0 ? getHeight() : 640;
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, mJpegQuality, out);
        frame.recycle();
        final byte[] jpeg = out.toByteArray();
        mMain.post(() -> {
            for (CameraListener l : new ArrayList<CameraListener>(mListeners)) l.onPictureTaken(jpeg);
        });
    }
}
