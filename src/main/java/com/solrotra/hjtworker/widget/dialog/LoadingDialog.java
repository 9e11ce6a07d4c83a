package com.solrotra.hjtworker.widget.dialog;

import android.app.Dialog;
import android.content.Context;

import com.solrotra.hjtworker.R;

/**
 * Modal loading spinner. Outside taps do not close it; the back key does.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
