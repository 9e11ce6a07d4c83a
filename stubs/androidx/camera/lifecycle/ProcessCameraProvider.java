// Stand-in for CameraX's process camera provider, without a camera device: bound analysis use
// cases get frames only from feedFrame (test hook).
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {}

    /**
     * The context is ignored and the future is already done; CameraX's future completes only after
     * its setup, possibly later.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new DoneFuture<>(INSTANCE);
    }

    /**
     * Only records the use cases. CameraX also opens the selected camera, returns a Camera and
     * unbinds when the owner is destroyed, while this stub ignores owner and selector.
     */
    public synchronized void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase u : useCases) bound.add(u);
    }

    public synchronized void unbindAll() { bound.clear(); }

    /** Test hook: gives one frame to every bound analysis; true if any took it. */
    public static boolean feedFrame(ImageProxy frame) {
        List<UseCase> targets;
        synchronized (INSTANCE) {
            targets = new ArrayList<>(INSTANCE.bound);
        }
        boolean taken = false;
        for (UseCase u : targets) {
            if (u instanceof ImageAnalysis) taken |= ((ImageAnalysis) u).deliver(frame);
        }
        return taken;
    }

    /** An already completed future. */
    private static final class DoneFuture<V> implements ListenableFuture<V> {
        private final V value;

        DoneFuture(V value) { this.value = value; }

        @Override public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }

        @Override public boolean cancel(boolean mayInterruptIfRunning) { return false; }

        @Override public boolean isCancelled() { return false; }

        @Override public boolean isDone() { return true; }

        @Override public V get() { return value; }

        @Override public V get(long timeout, TimeUnit unit) { return value; }
    }
}
