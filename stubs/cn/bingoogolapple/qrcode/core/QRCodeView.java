// Stand-in for BGAQRCode's QRCodeView: a scanner with no camera here; frames or decoded texts are handed in through onScanFrame/onScanResult (so the brightness callback never comes).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate mDelegate;
    private boolean mSpotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** No camera here: the preview stays black. */
    public void startCamera() {
    }

    public void stopCamera() {
        mSpotting = false;
    }

    /** Starts recognising; it stops again after one result. */
    public void startSpot() {
        mSpotting = true;
    }

    /** No torch here. */
    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * Takes the place of a recognised camera frame: while spotting, hands {@code text} to the
     * Delegate as the scan result and stops spotting. Returns false when not spotting.
     */
    public boolean onScanResult(String text) {
        if (!mSpotting || mDelegate == null) return false;
        mSpotting = false;
        mDelegate.onScanQRCodeSuccess(text);
        return true;
    }

    /** Takes the place of a camera frame: decodes a QR code with ZXing and hands its text on as {@link #onScanResult(String)} does. */
    public boolean onScanFrame(Bitmap frame) {
        if (!mSpotting) return false;
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return onScanResult(new QRCodeReader().decode(bitmap).getText());
        } catch (ReaderException e) {
            return false;
        }
    }
}
