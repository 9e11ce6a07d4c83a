// Stand-in for SmartRefreshLayout 1.x TwoLevelHeader: a full-height header whose inner header refreshes and whose content is the "second floor".
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.OnTwoLevelListener;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class TwoLevelHeader extends FrameLayout implements RefreshHeader {

    /** The second floor opens when released past this many refresh heights. */
    public static final float FLOOR_RATE = 1.9f;

    private boolean mEnablePullToClose = true;
    private OnTwoLevelListener mListener;

    public TwoLevelHeader(Context context) {
        this(context, null);
    }

    public TwoLevelHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // the inner refresh header sits at the bottom edge, the part shown first while pulling
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) ((LayoutParams) child.getLayoutParams()).gravity = Gravity.BOTTOM;
        }
    }

    public TwoLevelHeader setEnablePullToCloseTwoLevel(boolean enabled) {
        mEnablePullToClose = enabled;
        return this;
    }

    public boolean isEnablePullToCloseTwoLevel() {
        return mEnablePullToClose;
    }

    public TwoLevelHeader setOnTwoLevelListener(OnTwoLevelListener listener) {
        mListener = listener;
        return this;
    }

    public OnTwoLevelListener getOnTwoLevelListener() {
        return mListener;
    }

    public TwoLevelHeader finishTwoLevel() {
        if (getParent() instanceof SmartRefreshLayout) ((SmartRefreshLayout) getParent()).finishTwoLevel();
        return this;
    }

    /** Height of the inner refresh header: the pull distance that starts a refresh. */
    public int getRefreshHeight() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && child.getHeight() > 0) return child.getHeight();
        }
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                child.setAlpha(newState == RefreshState.TwoLevel ? 0f : 1f);
                ((RefreshHeader) child).onStateChanged(layout, oldState, newState);
            }
        }
    }
}
