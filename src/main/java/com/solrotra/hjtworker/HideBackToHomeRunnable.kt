/*
 * Delayed work scheduled by BackToHomeClickListener: it announces the hide through EventBus and
 * then removes the back-to-home view from the layout.
 */
package com.solrotra.hjtworker

import android.view.View
import android.widget.RelativeLayout
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.EventCode
import org.greenrobot.eventbus.EventBus

/**
 * @FileName:com.solrotra.hjtworker.HideBackToHomeRunnable
 * @Description:返回首页按钮隐藏逻辑
 */

internal class HideBackToHomeRunnable(private val backToHomeClickListener: BackToHomeClickListener): Runnable {

    override fun run() {
        EventBus.getDefault().post(MessageEvent(EventCode.HOME_TWO_LEVEL_HIDE))
        // The view is looked up through the listener's activity when this runs; GONE, unlike
        // INVISIBLE, also frees its layout space.
        backToHomeClickListener.activity.findViewById<RelativeLayout>(R.id.rlBackToHome).visibility = View.GONE
    }
}
