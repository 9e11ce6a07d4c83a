// Stand-in for PhotoView (com.bm.library): an ImageView that zooms with two fingers and drags once enabled; a double tap resets it.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private boolean mEnabled;
    private ScaleType mBaseScaleType;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScale;
    private final GestureDetector mGesture;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                toMatrix();
                // No limit is put on the scale here, whereas the library caps zooming at its
                // maximum scale.
                mMatrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScaleType() != ScaleType.MATRIX) return false;
                mMatrix.postTranslate(-dx, -dy);
                setImageMatrix(mMatrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap only restores the earlier scale type here; in the library it zooms
                // in on one double tap and back out on the next.
                if (mBaseScaleType != null) setScaleType(mBaseScaleType);
                mBaseScaleType = null;
                return true;
            }
        });
    }

    /** Turns the zoom and drag gestures on. */
    public void enable() {
        mEnabled = true;
    }

    /** Switches to a matrix that starts from what is shown now. */
    private void toMatrix() {
        if (getScaleType() == ScaleType.MATRIX) return;
        mBaseScaleType = getScaleType();
        mMatrix.set(getImageMatrix());
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled || getDrawable() == null) return super.onTouchEvent(event);
        mScale.onTouchEvent(event);
        mGesture.onTouchEvent(event);
        if (getScaleType() == ScaleType.MATRIX && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
