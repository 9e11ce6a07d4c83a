/*
 * Hosts a dialog fragment whose layout, gravity, cancelability and callbacks are set by a Builder
 * that writes directly into a single TDialog instance and then shows it. onCreate sets the style.
 * The fragment then inflates the layout, wraps the view in a ViewHelper and passes it to the init
 * listener. onStart sizes the window according to the gravity, and onDestroyView calls the destroy
 * listener with the same helper. Settings live in plain instance fields rather than fragment
 * arguments, so an instance the system recreates has no layout and closes itself.
 */
package com.solrotra.hjtworker.widget.dialog.tdialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solrotra.hjtworker.R;
import com.solrotra.hjtworker.util.ViewHelper;

/**
 * Builder-style dialog fragment: inflates a layout, hands it to OnDialogInitListener.convert once
 * it exists and to OnDialogDestroyListener.onDestroy when it goes away.
 */
public class TDialog extends DialogFragment {
    /**
     * Zero means no layout came from the Builder; onCreate and onCreateView treat that as a
     * recreated instance.
     */
    private int mLayoutRes;
    private int mGravity = Gravity.CENTER;
    private OnDialogInitListener mInitListener;
    private OnDialogDestroyListener mDestroyListener;
    /**
     * Set in onViewCreated and kept so that the destroy listener receives the same helper that the
     * init listener used.
     */
    private ViewHelper mHelper;

    public static Builder builder(FragmentActivity activity, int layoutRes) {
        return new Builder(activity, layoutRes);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
        // Recreated by the system after a config change: the listeners are gone, so close it.
        if (mLayoutRes == 0) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning no view means the fragment manager does not call onViewCreated, so mHelper
        // stays null and no listener runs.
        if (mLayoutRes == 0) {
            return null;
        }
        return inflater.inflate(mLayoutRes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHelper = new ViewHelper(view);
        if (mInitListener != null) {
            mInitListener.convert(mHelper, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null, and the dialog may have no window; in either case the size is
        // left unchanged.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: on a screen 1080 pixels wide, a centred dialog is (int)(1080 × 0.85) = 918
        // pixels wide. Any other gravity uses the full width, and the height always wraps the
        // content.
        WindowManager.LayoutParams lp = window.getAttributes();
        // Centred dialogs take most of the width; top or bottom sheets take all of it.
        lp.width = mGravity == Gravity.CENTER ? (int) (dm.widthPixels * 0.85f) : WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = mGravity;
        window.setAttributes(lp);
    }

    @Override
    public void onDestroyView() {
        // Skipped when onViewCreated never ran, as when onCreateView returned null, so the
        // listener is never given a null helper.
        if (mDestroyListener != null && mHelper != null) {
            mDestroyListener.onDestroy(mHelper, this);
        }
        super.onDestroyView();
    }

    public static class Builder {
        private final FragmentActivity mActivity;
        /**
         * The fragment is created together with the Builder, and every setter writes its fields
         * directly, so the setters configure the very instance that show() returns.
         */
        private final TDialog mDialog = new TDialog();
        /**
         * Kept here and applied in show(), just before the fragment is shown.
         */
        private boolean mCancelable = true;

        public Builder(FragmentActivity activity, int layoutRes) {
            mActivity = activity;
            mDialog.mLayoutRes = layoutRes;
        }

        public Builder onDialogInitListener(OnDialogInitListener listener) {
            mDialog.mInitListener = listener;
            return this;
        }

        /** The spelling is the one the callers use. */
        public Builder onDialogDestoryListener(OnDialogDestroyListener listener) {
            mDialog.mDestroyListener = listener;
            return this;
        }

        public Builder setGravity(int gravity) {
            mDialog.mGravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /** Shows the dialog on the activity's fragment manager; a missing activity shows nothing. */
        public TDialog show() {
            mDialog.setCancelable(mCancelable);
            // Showing is skipped once the activity is finishing or its state is saved, because
            // committing a fragment transaction after the state is saved throws. The unshown
            // dialog is still returned.
            if (mActivity != null && !mActivity.isFinishing()
                    && !mActivity.getSupportFragmentManager().isStateSaved()) {
                mDialog.show(mActivity.getSupportFragmentManager(), "TDialog");
            }
            return mDialog;
        }
    }
}
