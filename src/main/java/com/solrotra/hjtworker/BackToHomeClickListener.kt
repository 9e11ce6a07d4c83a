/*
 * Handles a tap on the back-to-home control by scheduling its hiding half a second later on that
 * view's message queue.
 */
package com.solrotra.hjtworker

import android.view.View
import android.widget.RelativeLayout

/**
 * @FileName:com.solrotra.hjtworker.BackToHomeClickListener
 * @Description:返回首页点击事件
 */

internal class BackToHomeClickListener(val activity: MainActivity): View.OnClickListener {

    override fun onClick(view: View) {
        // The listener passes itself so the runnable can reach the activity when it runs.
        activity.findViewById<RelativeLayout>(R.id.rlBackToHome).postDelayed(HideBackToHomeRunnable(this), 500)
    }
}
