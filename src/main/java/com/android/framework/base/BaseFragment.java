/*
 * Base for the app's fragments: onCreateView inflates setLayoutId() without attaching it, and
 * onViewCreated hands the root view to onInitView. onShow reports when the fragment becomes
 * visible. Three paths lead to it: the first resume, unhiding, and a true visibility hint. Each
 * path checks isShownToUser, which walks up the parent chain. Permission requests go through the
 * host activity, and their results are dropped if the fragment has left it.
 */
package com.android.framework.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.framework.utils.PermissionRequest;
import com.gyf.barlibrary.ImmersionBar;

/**
 * Base fragment: inflates setLayoutId(), calls onInitView() once the view exists and onShow()
 * whenever it becomes visible (first resume, shown again after hide(), or selected in a pager).
 */
public abstract class BaseFragment extends Fragment {

    private ImmersionBar mImmersionBar;
    /**
     * Set when onShow first fires and never cleared, so onResume triggers onShow at most once per
     * instance. Later showings come only from onHiddenChanged or setUserVisibleHint.
     */
    private boolean mShown;

    protected abstract int setLayoutId();

    protected abstract void onInitView(@NonNull View rootView);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(setLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView(view);
    }

    /** Called each time the fragment becomes visible to the user. */
    public void onShow() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mShown && isShownToUser()) {
            mShown = true;
            onShow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isResumed keeps an unhide before the first resume from firing early; onResume still
        // covers that case because mShown is false then.
        if (!hidden && isResumed() && isShownToUser()) {
            mShown = true;
            onShow();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed() && isShownToUser()) {
            mShown = true;
            onShow();
        }
    }

    private boolean isShownToUser() {
        for (Fragment f = this; f != null; f = f.getParentFragment()) {
            // Any hidden or invisible ancestor hides this fragment too, so a visible child inside
            // a hidden parent returns false.
            if (f.isHidden() || !f.getUserVisibleHint()) {
                return false;
            }
        }
        return true;
    }

    /** Needs the fragment to be attached. */
    public ImmersionBar getImmersionBar() {
        if (mImmersionBar == null) {
            mImmersionBar = ImmersionBar.with(this);
        }
        return mImmersionBar;
    }

    /** Asks for the permissions, then calls onPermissionSuccess or onPermissionFail with requestCode. */
    public void needPermission(final int requestCode, String... permissions) {
        requestPermission(new PermissionRequest.PermissionRequestListener() {
            @Override
            public void onGranted() {
                // The result can arrive after the fragment is detached; in that case the callback
                // is skipped.
                if (isAdded()) {
                    onPermissionSuccess(requestCode);
                }
            }

            @Override
            public void onDenied() {
                if (isAdded()) {
                    onPermissionFail(requestCode);
                }
            }
        }, permissions);
    }

    public void onPermissionSuccess(int requestCode) {
    }

    public void onPermissionFail(int requestCode) {
    }

    public void requestPermission(PermissionRequest.PermissionRequestListener listener, String... permissions) {
        // requireActivity throws when the fragment is not attached, and the request registers on
        // the activity's result registry.
        PermissionRequest.request(requireActivity(), listener, permissions);
    }
}
