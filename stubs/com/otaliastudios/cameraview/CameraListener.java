// Stand-in for CameraView 1.x CameraListener.
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    /** Receives the JPEG of a snapshot, on the main thread. */
    public void onPictureTaken(byte[] jpeg) {
    }
}
