// Stand-in for CameraX's preview use case (no camera device, so nothing is drawn).
package androidx.camera.core;

public final class Preview extends UseCase {
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {}

    public void setSurfaceProvider(SurfaceProvider provider) { surfaceProvider = provider; }

    public static final class Builder {
        public Preview build() { return new Preview(); }
    }
}
