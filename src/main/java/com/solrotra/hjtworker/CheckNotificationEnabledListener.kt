/*
 * Dialog button listener for the notification-permission prompt that only dismisses the dialog; a
 * null dialog is ignored.
 */
package com.solrotra.hjtworker

import android.content.DialogInterface

/**
 * @FileName:com.solrotra.hjtworker.CheckNotificationEnabledListener
 * @Description:监测通知权限点击事件
 */
object CheckNotificationEnabledListener: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
