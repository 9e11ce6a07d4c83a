/*
 * Dialog destroy listener singleton whose onDestroy is empty, so closing the dialog runs no extra
 * cleanup.
 */
package com.solrotra.hjtworker

import com.solrotra.hjtworker.util.ViewHelper
import com.solrotra.hjtworker.widget.dialog.tdialog.OnDialogDestroyListener
import com.solrotra.hjtworker.widget.dialog.tdialog.TDialog

object WorkerDirectDialogDestroy : OnDialogDestroyListener {
    override fun onDestroy(helper: ViewHelper, dialog: TDialog) {

    }

}
