// Stand-in for CameraX's camera selector (there is one stand-in camera, whatever the facing).
package androidx.camera.core;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;

    private CameraSelector() {}

    public static final class Builder {
        public Builder requireLensFacing(int lensFacing) { return this; }

        public CameraSelector build() { return new CameraSelector(); }
    }
}
