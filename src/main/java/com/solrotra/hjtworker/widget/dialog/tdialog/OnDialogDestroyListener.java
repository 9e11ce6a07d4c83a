package com.solrotra.hjtworker.widget.dialog.tdialog;

import com.solrotra.hjtworker.util.ViewHelper;

/**
 * Teardown hook, called when the TDialog's view is destroyed.
 */
public interface OnDialogDestroyListener {
    void onDestroy(ViewHelper helper, TDialog dialog);
}
