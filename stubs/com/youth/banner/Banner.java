// Stand-in for Banner 1.4 (com.youth.banner.Banner): pages through images with a ViewPager, turning every few seconds.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Banner 1.4, which by default draws a circle indicator and loops endlessly by way of extra
 * wrap pages, this stub draws no indicator or titles, and after the last image it scrolls back
 * across all pages to the first: with 3 images, page 2 turns to (2 + 1) % 3 = 0.
 */
public class Banner extends FrameLayout {

    private final ViewPager mPager;
    private List<?> mImages = new ArrayList<Object>();
    @SuppressWarnings("rawtypes")
    private ImageLoaderInterface mLoader;
    private OnBannerListener mListener;
    private int mDelayTime = 2000;
    private boolean mStarted;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (mImages.size() < 2) return;
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size(), true);
            postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = images == null ? new ArrayList<Object>() : images;
        return this;
    }

    @SuppressWarnings("rawtypes")
    public Banner setImageLoader(ImageLoaderInterface loader) {
        mLoader = loader;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    /** Shows the images from the first one and starts turning the pages. */
    public Banner start() {
        mPager.setAdapter(new Pages());
        mPager.setCurrentItem(0, false);
        mStarted = true;
        restart();
        return this;
    }

    private void restart() {
        removeCallbacks(mTurn);
        if (mStarted) postDelayed(mTurn, mDelayTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) removeCallbacks(mTurn);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) restart();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = mLoader != null ? mLoader.createImageView(getContext()) : new View(getContext());
            if (mLoader != null) mLoader.displayImage(getContext(), mImages.get(position), view);
            view.setOnClickListener(v -> {
                if (mListener != null) mListener.OnBannerClick(position);
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
