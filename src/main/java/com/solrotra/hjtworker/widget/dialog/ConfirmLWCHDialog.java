/*
 * Shows a consent dialog that an outside tap cannot close. Agree dismisses the dialog before
 * calling the listener, so the listener runs while the dialog is already closing and can go
 * straight on to the next screen. With no listener set, agree simply closes the dialog as cancel
 * does.
 */
package com.solrotra.hjtworker.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.solrotra.hjtworker.R;

/**
 * Consent before entering the third-party labour service. Both buttons close the dialog; only
 * "agree" calls the listener.
 */
public class ConfirmLWCHDialog extends Dialog {
    private OnClickListener mListener;

    public ConfirmLWCHDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_confirm_lwch);
        // Only the two buttons or the back key end the dialog; an outside tap is ignored.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onConfrimClick();
                }
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener {
        void onConfrimClick();
    }
}
