/*
 * Sets up the worker direct-hire dialog when it initialises. The close and open buttons share one
 * click listener that wraps the activity, the position name and the dialog. The title is made bold
 * and shows the position name in quotes, with a fixed content line below it.
 */
package com.solrotra.hjtworker

import android.graphics.Typeface
import android.widget.TextView
import com.solrotra.hjtworker.util.ViewHelper
import com.solrotra.hjtworker.widget.dialog.tdialog.OnDialogInitListener
import com.solrotra.hjtworker.widget.dialog.tdialog.TDialog

class WorkerDirectDialogInit(private val activity: MainActivity, private val positionName: String) :
    OnDialogInitListener {
    override fun convert(helper: ViewHelper, dialog: TDialog) {
        helper.setOnClickListener(
            WorkerDirectButtonClickListener(
                WorkerDirectClickListener(activity, positionName),
                dialog
            ), com.solrotra.gxbworker.R.id.btnClose, R.id.btnOpen
        )
        helper.getView<TextView>(R.id.tvTitle).typeface = Typeface.DEFAULT_BOLD
        helper.setText(R.id.tvTitle, "工地直招“$positionName”")
        helper.setText(R.id.tvContent, "招工报名的快速通道")
    }

}
