// Stand-in for XMarqueeView (com.stx.xmarqueeview): shows the adapter's items one after another, sliding up.
package com.stx.xmarqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class XMarqueeView extends ViewFlipper {

    private XMarqueeViewAdapter<?> mAdapter;

    public XMarqueeView(Context context) {
        this(context, null);
    }

    public XMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float from, float to) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        a.setDuration(500);
        return a;
    }

    public void setAdapter(XMarqueeViewAdapter<?> adapter) {
        mAdapter = adapter;
        adapter.attach(this);
        rebuild();
    }

    void rebuild() {
        stopFlipping();
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            View item = mAdapter.onCreateView(this);
            // This stub passes the item as both arguments and shows one item per page, while
            // XMarqueeView itself can group several items on one page.
            mAdapter.onBindView(item, item, i);
            addView(item);
        }
        if (count > 1) startFlipping();
    }
}
