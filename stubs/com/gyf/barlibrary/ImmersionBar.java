// Stand-in for ImmersionBar 2.x com.gyf.barlibrary.ImmersionBar: hands every call on to ImmersionBar 3.x (com.gyf.immersionbar).
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Fluent status/navigation bar settings for one activity or fragment; init() applies them.
 */
public class ImmersionBar {

    private final com.gyf.immersionbar.ImmersionBar mBar;

    private ImmersionBar(com.gyf.immersionbar.ImmersionBar bar) {
        mBar = bar;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(com.gyf.immersionbar.ImmersionBar.with(activity));
    }

    /** The fragment must be attached to an activity. */
    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(com.gyf.immersionbar.ImmersionBar.with(fragment));
    }

    public ImmersionBar titleBar(View view) {
        mBar.titleBar(view);
        return this;
    }

    public ImmersionBar statusBarView(View view) {
        mBar.statusBarView(view);
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        mBar.transparentStatusBar();
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        mBar.statusBarDarkFont(isDarkFont);
        return this;
    }

    /** alpha: darkening used where the system cannot draw a dark font. */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float alpha) {
        mBar.statusBarDarkFont(isDarkFont, alpha);
        return this;
    }

    /** colorRes: a color resource id. */
    public ImmersionBar statusBarColor(int colorRes) {
        mBar.statusBarColor(colorRes);
        return this;
    }

    /** colorRes: a color resource id. */
    public ImmersionBar navigationBarColor(int colorRes) {
        mBar.navigationBarColor(colorRes);
        return this;
    }

    /** color: e.g. "#ffffff". */
    public ImmersionBar navigationBarColor(String color) {
        mBar.navigationBarColor(color);
        return this;
    }

    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        mBar.navigationBarWithKitkatEnable(enable);
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        mBar.keyboardEnable(enable);
        return this;
    }

    /** mode: a WindowManager.LayoutParams.SOFT_INPUT_* value. */
    public ImmersionBar keyboardMode(int mode) {
        mBar.keyboardMode(mode);
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mBar.fitsSystemWindows(fits);
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        mBar.hideBar(barHide.target);
        return this;
    }

    public void init() {
        mBar.init();
    }
}
