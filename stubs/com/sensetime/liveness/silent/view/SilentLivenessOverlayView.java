// Stand-in for the SenseTime liveness demo module's overlay: dims all but a centred round mask.
package com.sensetime.liveness.silent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SilentLivenessOverlayView extends View {
    private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mask = new Rect();

    public SilentLivenessOverlayView(Context context) { this(context, null); }

    public SilentLivenessOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0x99000000);
        ring.setColor(0xFFFFFFFF);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4);
    }

    /** The mask circle's bounds in this view's coordinates (empty before layout). */
    public Rect getMaskBounds() { return new Rect(mask); }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int d = Math.min(w, h) * 7 / 10;
        mask.set((w - d) / 2, (h - d) / 2, (w + d) / 2, (h + d) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(mask.exactCenterX(), mask.exactCenterY(), mask.width() / 2f, Path.Direction.CW);
        canvas.drawPath(path, dim);
        canvas.drawCircle(mask.exactCenterX(), mask.exactCenterY(), mask.width() / 2f, ring);
    }
}
