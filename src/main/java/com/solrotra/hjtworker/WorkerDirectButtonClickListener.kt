/*
 * Handles clicks inside the direct-recruitment dialog. The open button shows a loading indicator
 * and requests a third-party token for the DirectRecruit client. On success, it opens the returned
 * URL in PublicWebActivity without a title bar. Any other button only closes the dialog. The outer
 * listener supplies the activity used for the loading indicator and navigation.
 */
package com.solrotra.hjtworker

import android.content.Intent
import android.view.View
import com.android.framework.extension.toActivity
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.ThirdParty
import com.solrotra.hjtworker.widget.dialog.tdialog.TDialog
import com.solrotra.hjtworker.widget.webview.PublicWebActivity

/**
 * @FileName:com.solrotra.hjtworker.WorkerDirectButtonClickListener
 * @Description:直招弹窗按钮点击事件
 */

internal class WorkerDirectButtonClickListener(private val outer: WorkerDirectClickListener, private val dialog: TDialog): View.OnClickListener {

    override fun onClick(view: View) {
        if (view.id == R.id.btnOpen) {
            outer.activity.showLoadingDialog()
            // Both callbacks dismiss the loading indicator, but only success closes the dialog;
            // after a failure the dialog stays open and open can be pressed again.
            NetWorkUtil.create().getThirdPartyToken(ThirdParty.DirectRecruit.clientId, ThirdParty.DirectRecruit.urlClient, ThirdParty.DirectRecruit.menuType).call({
                outer.activity.dismissLoadingDialog()
                dialog.dismiss()
                // An empty token URL closes the dialog without opening any page.
                if (Checker.isNotEmpty(it.data)) {
                    val intent = Intent()
                    intent.putExtra("url", it.data)
                    intent.putExtra("noTitle", true)
                    outer.activity.toActivity(PublicWebActivity::class.java, intent)
                }
            }, {
                outer.activity.dismissLoadingDialog()
            })
        } else {
            dialog.dismiss()
        }
    }
}
