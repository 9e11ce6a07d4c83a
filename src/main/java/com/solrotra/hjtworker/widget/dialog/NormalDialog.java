/*
 * Wraps a TipsTowLongButtonDialog. The Builder passes the title, message, buttons and outside-tap
 * setting on to that dialog's builder, and create() wraps the dialog it builds. show, dismiss,
 * isShowing, the outside-tap setter and the dismiss-listener setter are forwarded to the inner
 * dialog, so callers control the visible dialog through this wrapper. Dialog methods not
 * overridden here act on the outer dialog, which show() never displays.
 */
package com.solrotra.hjtworker.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.solrotra.hjtworker.R;

/**
 * Title + message + two-button confirm dialog. The look and the buttons are those of
 * TipsTowLongButtonDialog: its builder makes the dialog, and this class forwards to it, so the
 * button listeners get that dialog.
 */
public class NormalDialog extends Dialog {
    /**
     * This is the dialog the user actually sees; the outer Dialog only holds it.
     */
    private final TipsTowLongButtonDialog mDialog;

    /**
     * Private, so instances come only from Builder.create, which supplies the inner dialog it has
     * just built.
     */
    private NormalDialog(Context context, TipsTowLongButtonDialog dialog) {
        super(context, R.style.Dialog);
        mDialog = dialog;
    }

    @Override
    public void show() {
        mDialog.show();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The listener is attached to the inner dialog, so it fires when the visible dialog
        // closes.
        mDialog.setOnDismissListener(listener);
    }

    public static class Builder {
        private final Context mContext;
        private final TipsTowLongButtonDialog.Builder mBuilder;
        /**
         * Records whether setTitle was called. A title set to empty text still counts as set and
         * keeps the title row visible.
         */
        private boolean mHasTitle;

        public Builder(Context context) {
            mContext = context;
            mBuilder = new TipsTowLongButtonDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            mBuilder.setTitle(title);
            mHasTitle = true;
            return this;
        }

        public Builder setMessage(String message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mBuilder.setCanceledOnTouchOutside(cancel);
            return this;
        }

        /** Without a title the title row is hidden. */
        public NormalDialog create() {
            // The row is hidden only at create time, so setTitle must be called before create to
            // keep the title row.
            if (!mHasTitle) {
                mBuilder.setTitleVisbility(View.GONE);
            }
            return new NormalDialog(mContext, mBuilder.create());
        }
    }
}
