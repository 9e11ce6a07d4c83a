// Stand-in for CameraX's analysis frame.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    @Override
    void close();
}
