package com.solrotra.hjtworker.widget.dialog;

import android.content.Context;
import android.view.View;

/**
 * One-button notice: the message and button of ProgressDialog, without its progress bar.
 * The button closes the dialog, then calls the listener.
 */
public class CautionDialog extends ProgressDialog {

    public CautionDialog(Context context) {
        super(context);
        getNumberProgressBar().setVisibility(View.GONE);
    }

    public interface OnClickListener extends ProgressDialog.OnClickListener {
    }
}
