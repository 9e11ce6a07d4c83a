// Stand-in for CameraX's analysis use case. There is no camera device: frames arrive only through
// ProcessCameraProvider.feedFrame (tests), in the size given. As with STRATEGY_KEEP_ONLY_LATEST,
// a frame that arrives while the analyzer still holds an open one is dropped.
package androidx.camera.core;

import android.media.Image;
import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private boolean frameOpen;

    private ImageAnalysis() {}

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Hands a frame to the analyzer on its executor; false if none is set or the frame was dropped. */
    public boolean deliver(ImageProxy frame) {
        Executor ex;
        Analyzer an;
        synchronized (this) {
            if (analyzer == null || frameOpen) return false;
            frameOpen = true;
            ex = executor;
            an = analyzer;
        }
        ImageProxy tracked = new ImageProxy() {
            @Override
            public Image getImage() { return frame.getImage(); }

            @Override
            public void close() {
                synchronized (ImageAnalysis.this) { frameOpen = false; }
                frame.close();
            }
        };
        ex.execute(() -> an.analyze(tracked));
        return true;
    }

    public static final class Builder {
        public Builder setTargetResolution(Size resolution) { return this; }

        public Builder setBackpressureStrategy(int strategy) { return this; }

        public ImageAnalysis build() { return new ImageAnalysis(); }
    }
}
