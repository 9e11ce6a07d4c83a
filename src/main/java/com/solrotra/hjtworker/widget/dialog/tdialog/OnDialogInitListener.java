package com.solrotra.hjtworker.widget.dialog.tdialog;

import com.solrotra.hjtworker.util.ViewHelper;

/**
 * Binds the views and clicks of a TDialog once its layout is inflated.
 */
public interface OnDialogInitListener {
    void convert(ViewHelper helper, TDialog dialog);
}
