/*
 * Base for the app's activities that fixes the creation order: initTheme, super.onCreate, the
 * layout from setLayoutId, the optional ImmersionBar setup, then onInitView. Every touch passes
 * through dispatchTouchEvent, which watches for a rightward drag from the left edge and finishes
 * the activity when the drag is long and flat enough. Permission requests go to PermissionRequest
 * and come back as onPermissionSuccess or onPermissionFail with the caller's code. A connectivity
 * receiver is registered in onResume and removed in onPause, so onNetworkStatusChange fires only
 * between those two calls.
 */
package com.android.framework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.framework.utils.PermissionRequest;
import com.gyf.barlibrary.ImmersionBar;

/**
 * Base activity: onCreate runs initTheme(), sets the layout from setLayoutId(), sets up the
 * ImmersionBar and then calls onInitView(). It also offers runtime-permission helpers,
 * swipe-from-the-left-edge to close, and reports connectivity changes while resumed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ImmersionBar mImmersionBar;
    private boolean mSwipeBackEnable = true;
    /**
     * X of the current edge touch; -1 means no swipe is being tracked, and ACTION_UP then ignores
     * the gesture.
     */
    private float mSwipeStartX = -1;
    private float mSwipeStartY;
    private boolean mNetworkReceiverRegistered;

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; each broadcast asks ConnectivityManager again for
            // the current connected network.
            onNetworkStatusChange(getConnectedNetwork());
        }
    };

    protected abstract int setLayoutId();

    protected abstract void onInitView(@Nullable Bundle savedInstanceState);

    /** Theme hook, runs before the layout is set. */
    protected void initTheme() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so a theme set in the hook applies to the
        // views inflated from setLayoutId().
        initTheme();
        super.onCreate(savedInstanceState);
        setContentView(setLayoutId());
        if (enabledImmersionBar()) {
            onCreateImmersionBar(getImmersionBar());
        }
        onInitView(savedInstanceState);
    }

    public ImmersionBar getImmersionBar() {
        if (mImmersionBar == null) {
            mImmersionBar = ImmersionBar.with(this);
        }
        return mImmersionBar;
    }

    /** false: onCreate leaves the bars alone. */
    protected boolean enabledImmersionBar() {
        return true;
    }

    /** Configures the bar when the activity is created; the default applies the plain settings. */
    protected void onCreateImmersionBar(ImmersionBar immersionBar) {
        immersionBar.init();
    }

    public boolean getSwipeBackEnable() {
        return mSwipeBackEnable;
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
        // Drops any swipe already under way, so a toggle in mid-gesture never finishes the
        // activity on the next ACTION_UP.
        mSwipeStartX = -1;
    }

    /** A drag from the left edge over a third of the width closes the activity. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched first and that result is always returned, so the swipe check
        // only observes touches and never takes them away from child views.
        boolean handled = super.dispatchTouchEvent(ev);
        if (!mSwipeBackEnable) {
            return handled;
        }
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch within 20 dp of the left edge starts tracking: at density 3.0 that
                // is 60 px, so a down at x=40 counts and one at x=70 does not.
                mSwipeStartX = ev.getX() <= 20 * density ? ev.getX() : -1;
                mSwipeStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mSwipeStartX >= 0) {
                    float dx = ev.getX() - mSwipeStartX;
                    float dy = Math.abs(ev.getY() - mSwipeStartY);
                    int width = getWindow().getDecorView().getWidth();
                    // Needs a rightward move of more than a third of the window width and more
                    // than twice the vertical drift. With width 1080, dx=400 and dy=150 finish the
                    // activity (400 > 360 and 400 > 300), while dy=250 does not.
                    if (dx > width / 3f && dx > 2 * dy) {
                        finish();
                    }
                }
                // Reset on every up, so the next gesture has to begin with a fresh ACTION_DOWN
                // near the edge.
                mSwipeStartX = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mSwipeStartX = -1;
                break;
            default:
                break;
        }
        return handled;
    }

    /** Asks for the permissions, then calls onPermissionSuccess or onPermissionFail with requestCode. */
    public void needPermission(final int requestCode, String... permissions) {
        // requestCode is only captured here and handed back unchanged, so one override can tell
        // several requests apart.
        requestPermission(new PermissionRequest.PermissionRequestListener() {
            @Override
            public void onGranted() {
                onPermissionSuccess(requestCode);
            }

            @Override
            public void onDenied() {
                onPermissionFail(requestCode);
            }
        }, permissions);
    }

    public void onPermissionSuccess(int requestCode) {
    }

    public void onPermissionFail(int requestCode) {
    }

    public void requestPermission(PermissionRequest.PermissionRequestListener listener, String... permissions) {
        PermissionRequest.request(this, listener, permissions);
    }

    /** networkInfo: the connected network, or null when offline. */
    public void onNetworkStatusChange(@Nullable NetworkInfo networkInfo) {
    }

    @Nullable
    private NetworkInfo getConnectedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns null when there is no ConnectivityManager, no active network, or the active
        // network is not connected yet.
        return info != null && info.isConnected() ? info : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The broadcast is sticky, so the current state is reported right away as well.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Recorded so that onPause unregisters only a registered receiver; unregisterReceiver
        // throws for a receiver that is not registered.
        mNetworkReceiverRegistered = true;
    }

    @Override
    protected void onPause() {
        if (mNetworkReceiverRegistered) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiverRegistered = false;
        }
        super.onPause();
    }

    public void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
