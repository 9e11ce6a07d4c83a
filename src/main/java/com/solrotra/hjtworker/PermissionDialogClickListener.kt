/*
 * Dialog button listener for the location-permission prompt. It closes the dialog, then posts
 * LOCATION_FAIL, so pressing this button is reported as a failed location permission.
 */
package com.solrotra.hjtworker

import android.content.DialogInterface
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.EventCode
import org.greenrobot.eventbus.EventBus

/**
 * @FileName:com.solrotra.hjtworker.PermissionDialogClickListener
 * @Description:定位权限点击事件
 */

internal object PermissionDialogClickListener: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        EventBus.getDefault().post(MessageEvent(EventCode.LOCATION_FAIL, "定位权限获取失败", null))
    }
}
