/*
 * Reacts to the outcome of the scan permission request for the given activity: a denial shows a
 * toast, and a grant opens ScanActivity.
 */
package com.solrotra.hjtworker.fragment

import android.content.Intent
import com.android.framework.base.BaseActivity
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.android.framework.utils.PermissionRequest
import com.solrotra.hjtworker.home.scan.ScanActivity

class HomeScanPermissionListener(private val activity: BaseActivity) : PermissionRequest.PermissionRequestListener {

    override fun onDenied() {
        activity.toast("扫描二维码需要打开相机和散光灯的权限")
    }

    override fun onGranted() {
        // A fresh Intent whose only extra is type, passed to toActivity.
        val i = Intent()
        i.putExtra("type", 1)
        activity.toActivity(ScanActivity::class.java, i)
    }
}
