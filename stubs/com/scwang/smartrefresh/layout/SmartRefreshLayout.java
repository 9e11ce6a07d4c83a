// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): pull down to refresh, pull up to load more.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.OnTwoLevelListener;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.TwoLevelHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Follows the finger only through onInterceptTouchEvent and onTouchEvent, unlike the library's
 * layout, which also acts as a nested scrolling parent.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private View mContent;
    private RefreshState mState = RefreshState.None;
    private int mSpinner;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private float mDragRate = 0.5f;
    private float mHeaderMaxDragRate = 2.5f;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mDragging;
    private boolean mDragDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // No default header or footer is created when none is declared or set, unlike the
            // library; here, without a footer, load more never starts.
            if (child instanceof RefreshHeader && mHeader == null) mHeader = (RefreshHeader) child;
            else if (child instanceof RefreshFooter && mFooter == null) mFooter = (RefreshFooter) child;
            else if (mContent == null) mContent = child;
        }
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) mFooter.setNoMoreData(noMoreData);
        return this;
    }

    public RefreshLayout setDragRate(float rate) {
        mDragRate = rate;
        return this;
    }

    public RefreshLayout setHeaderMaxDragRate(float rate) {
        mHeaderMaxDragRate = rate;
        return this;
    }

    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) removeView(mHeader.getView());
        mHeader = header;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) removeView(mFooter.getView());
        mFooter = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.setNoMoreData(mNoMoreData);
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, final boolean success) {
        // success is ignored, unlike the library, which passes it to the header's onFinish and
        // waits out the delay that call returns before closing.
        postDelayed(() -> {
            if (mState == RefreshState.Refreshing) {
                setState(RefreshState.RefreshFinish);
                animSpinner(0, RefreshState.None);
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, final boolean noMoreData) {
        // success is ignored, unlike the library, which passes it to the footer's onFinish.
        postDelayed(() -> {
            setNoMoreData(noMoreData);
            if (mState == RefreshState.Loading) {
                setState(RefreshState.LoadFinish);
                animSpinner(0, RefreshState.None);
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** Closes an open second floor (called by {@link TwoLevelHeader#finishTwoLevel()}). */
    public void finishTwoLevel() {
        if (mState == RefreshState.TwoLevel) animSpinner(0, RefreshState.None);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthSpec, heightSpec);
            if (child == mContent) {
                w = child.getMeasuredWidth();
                h = child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            if (mHeader != null && child == mHeader.getView()) child.layout(left, top - ch, left + cw, top);
            else if (mFooter != null && child == mFooter.getView()) child.layout(left, bottom, left + cw, bottom + ch);
            else child.layout(left, top, left + cw, top + ch);
        }
        moveSpinner(mSpinner);
    }

    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        if (mContent != null) mContent.setTranslationY(spinner);
        if (mHeader != null) mHeader.getView().setTranslationY(spinner);
        if (mFooter != null) {
            View f = mFooter.getView();
            // Only a ClassicsFooter with SpinnerStyle.Scale is placed differently; the library
            // applies the SpinnerStyle of every header and footer.
            boolean scale = mFooter instanceof ClassicsFooter && ((ClassicsFooter) mFooter).getSpinnerStyle() == SpinnerStyle.Scale;
            f.setTranslationY(scale ? spinner / 2f - f.getHeight() / 2f : spinner);
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private int headerHeight() {
        if (mHeader instanceof TwoLevelHeader) return ((TwoLevelHeader) mHeader).getRefreshHeight();
        int h = mHeader == null ? 0 : mHeader.getView().getHeight();
        return h > 0 ? h : dp(60);
    }

    private int footerHeight() {
        int h = mFooter == null ? 0 : mFooter.getView().getHeight();
        return h > 0 ? h : dp(60);
    }

    private boolean canPullDown() {
        return mEnableRefresh && mState == RefreshState.None && mContent != null && !mContent.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return mEnableLoadMore && !mNoMoreData && mFooter != null && mState == RefreshState.None
                && mContent != null && !mContent.canScrollVertically(1);
    }

    private boolean canCloseTwoLevel() {
        return mState == RefreshState.TwoLevel && mHeader instanceof TwoLevelHeader
                && ((TwoLevelHeader) mHeader).isEnablePullToCloseTwoLevel();
    }

    /** Starts a drag once the finger has moved past the touch slop in a direction that is allowed. */
    private boolean startDrag(float y) {
        float dy = y - mDownY;
        // Load more starts only from a pull past the slop; by default the library also loads more
        // by itself when the content is scrolled to its end.
        if (dy > mTouchSlop && canPullDown() || dy < -mTouchSlop && (canPullUp() || canCloseTwoLevel())) {
            if (mAnimator != null) mAnimator.cancel();
            mDragging = true;
            mDragDown = dy > 0;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragging || startDrag(ev.getY());
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDrag(ev.getY())) onDrag(ev.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    private void onDrag(float dy) {
        if (mState == RefreshState.TwoLevel) {
            moveSpinner((int) Math.max(0, getHeight() + dy));
            return;
        }
        int spinner = (int) (dy * mDragRate);
        if (mDragDown) {
            spinner = Math.max(0, Math.min(spinner, (int) (headerHeight() * mHeaderMaxDragRate)));
            moveSpinner(spinner);
            if (mHeader instanceof TwoLevelHeader && spinner >= headerHeight() * TwoLevelHeader.FLOOR_RATE) {
                setState(RefreshState.ReleaseToTwoLevel);
            } else {
                setState(spinner >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            }
        } else {
            spinner = Math.min(0, Math.max(spinner, -2 * footerHeight()));
            moveSpinner(spinner);
            setState(-spinner >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    private void onRelease() {
        switch (mState) {
            case TwoLevel:
                if (mSpinner < getHeight() * 3 / 4) animSpinner(0, RefreshState.None);
                else animSpinner(getHeight(), null);
                break;
            case ReleaseToTwoLevel: {
                OnTwoLevelListener l = ((TwoLevelHeader) mHeader).getOnTwoLevelListener();
                if (l == null || l.onTwoLevel(this)) {
                    setState(RefreshState.TwoLevel);
                    animSpinner(getHeight(), null);
                } else {
                    animSpinner(0, RefreshState.None);
                }
                break;
            }
            case ReleaseToRefresh:
                setState(RefreshState.Refreshing);
                animSpinner(headerHeight(), null);
                if (mRefreshListener != null) mRefreshListener.onRefresh(this);
                break;
            case ReleaseToLoad:
                setState(RefreshState.Loading);
                animSpinner(-footerHeight(), null);
                if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
                break;
            default:
                animSpinner(0, RefreshState.None);
        }
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) return;
        mState = state;
        // Only one of header or footer hears each change, unlike the library, which tells both.
        RefreshInternal target = state.ordinal() >= RefreshState.PullUpToLoad.ordinal()
                || old.ordinal() >= RefreshState.PullUpToLoad.ordinal() ? mFooter : mHeader;
        if (target != null) target.onStateChanged(this, old, state);
    }

    /** Animates the offset to {@code to}; on the end the state becomes {@code end} (if not null). */
    private void animSpinner(int to, final RefreshState end) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(mSpinner, to).setDuration(250);
        mAnimator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && end != null) setState(end);
            }
        });
        mAnimator.start();
    }
}
