// Stand-in for the SenseTime liveness demo module's camera preview view (SurfaceView in a frame).
package com.sensetime.liveness.silent.ui.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class SenseCameraPreview extends FrameLayout implements SurfaceHolder.Callback {
    public interface StartListener {
        void onFail();
    }

    private final SurfaceView surfaceView;
    private StartListener startListener;
    private SenseCamera camera;
    private boolean surfaceReady;

    public SenseCameraPreview(Context context) { this(context, null); }

    public SenseCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setStartListener(StartListener listener) { startListener = listener; }

    /** Opens the camera and shows its preview; onFail() when no camera can be opened. */
    public void start(SenseCamera senseCamera) {
        if (senseCamera == null || !senseCamera.open()) {
            if (startListener != null) startListener.onFail();
            return;
        }
        camera = senseCamera;
        if (surfaceReady) camera.startPreview(surfaceView.getHolder());
    }

    public void stop() {
        if (camera != null) camera.close();
    }

    public void release() {
        stop();
        camera = null;
    }

    /** Maps a rect in this view's coordinates to upright picture coordinates. */
    public Rect convertViewRectToPicture(Rect viewRect) {
        if (camera == null || getWidth() == 0 || getHeight() == 0) return new Rect(viewRect);
        Size size = camera.getPreviewSize();
        boolean swap = camera.getRotationDegrees() % 180 != 0;
        float sx = (swap ? size.getHeight() : size.getWidth()) / (float) getWidth();
        float sy = (swap ? size.getWidth() : size.getHeight()) / (float) getHeight();
        return new Rect(Math.round(viewRect.left * sx), Math.round(viewRect.top * sy),
                Math.round(viewRect.right * sx), Math.round(viewRect.bottom * sy));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) camera.startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { surfaceReady = false; }
}
