// Stand-in for the SenseTime liveness demo module's camera: a thin android.hardware.Camera wrapper.
// Tests drive frames with SenseCamera.feedFrame(nv21) (or ShadowCamera.invokePreviewCallback).
package com.sensetime.liveness.silent.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public final class SenseCamera {
    private static volatile SenseCamera lastOpened;

    private final Context context;
    private final int facing;
    private Size previewSize;
    private Camera camera;
    private int cameraId;
    private Camera.PreviewCallback frameCallback;

    private SenseCamera(Context context, int facing, int width, int height) {
        this.context = context;
        this.facing = facing;
        previewSize = new Size(width, height);
    }

    public static final class Builder {
        private final Context context;
        private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        private int width = 640, height = 480;

        public Builder(Context context) { this.context = context; }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public SenseCamera build() { return new SenseCamera(context, facing, width, height); }
    }

    public synchronized void setOnPreviewFrameCallback(Camera.PreviewCallback callback) { frameCallback = callback; }

    /** Frame size: the requested one until the device reports its own; frames fed in must have it. */
    public synchronized Size getPreviewSize() { return previewSize; }

    /** Clockwise rotation that turns a frame upright for the current display rotation. */
    public synchronized int getRotationDegrees() {
        int orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            orientation = info.orientation;
        } catch (RuntimeException ignored) {
            // no such camera info: typical phone sensor orientation
        }
        int display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (orientation + display) % 360 : (orientation - display + 360) % 360;
    }

    /** Opens the device camera if needed; false when no camera can be opened. */
    synchronized boolean open() {
        if (camera != null) return true;
        try {
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) { id = i; break; }
            }
            camera = Camera.open(id);
            if (camera == null) return false;
            cameraId = id;
            try {
                Camera.Parameters p = camera.getParameters();
                p.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
                camera.setParameters(p);
                Camera.Size s = camera.getParameters().getPreviewSize();
                previewSize = new Size(s.width, s.height);
            } catch (RuntimeException ignored) {
                // device keeps its default size
            }
            camera.setPreviewCallback((data, cam) -> deliver(data));
            lastOpened = this;
            return true;
        } catch (RuntimeException e) {
            camera = null;
            return false;
        }
    }

    synchronized void startPreview(SurfaceHolder holder) {
        try {
            if (camera == null) return;
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception ignored) {
            // frames fed in still reach the callback
        }
    }

    synchronized void close() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void deliver(byte[] data) {
        Camera.PreviewCallback cb;
        Camera cam;
        synchronized (this) {
            cb = frameCallback;
            cam = camera;
        }
        if (cb != null && cam != null && data != null) cb.onPreviewFrame(data, cam);
    }

    /** Test hook: one NV21 frame (getPreviewSize()) to the last opened camera's callback; false if none. */
    public static boolean feedFrame(byte[] nv21) {
        SenseCamera c = lastOpened;
        if (c == null) return false;
        synchronized (c) {
            if (c.camera == null || c.frameCallback == null) return false;
        }
        c.deliver(nv21);
        return true;
    }
}
