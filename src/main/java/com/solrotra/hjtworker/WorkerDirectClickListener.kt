/*
 * On every click it builds a new TDialog from dialog_worker_direct, centered and cancelable, with
 * an init listener carrying the activity and position name; the clicked view itself is never read.
 */
package com.solrotra.hjtworker

import android.view.Gravity
import android.view.View
import com.solrotra.hjtworker.widget.dialog.tdialog.TDialog

/**
 * @FileName:com.solrotra.hjtworker.WorkerDirectClickListener
 * @Description:工地直招入口点击：弹出直招弹窗
 */
class WorkerDirectClickListener(val activity: MainActivity, private val positionName: String) : View.OnClickListener {

    override fun onClick(view: View?) {
        TDialog.builder(activity, R.layout.dialog_worker_direct)
            .onDialogInitListener(WorkerDirectDialogInit(activity, positionName))
            .onDialogDestoryListener(WorkerDirectDialogDestroy)
            .setGravity(Gravity.CENTER)
            .setCancelable(true)
            .show()
    }
}
