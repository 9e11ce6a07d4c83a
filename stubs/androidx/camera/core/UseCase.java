// Stand-in for CameraX's use-case base (no camera device here).
package androidx.camera.core;

public abstract class UseCase {
}
