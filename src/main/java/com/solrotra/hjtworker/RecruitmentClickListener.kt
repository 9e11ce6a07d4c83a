/*
 * Click listener that posts an OPEN_HJT_MINI_APP event carrying the recruitment page path as its
 * payload. The event's subscriber does the actual launch.
 */
package com.solrotra.hjtworker

import android.view.View
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.EventCode
import org.greenrobot.eventbus.EventBus

/**
 * @FileName:com.solrotra.hjtworker.RecruitmentClickListener
 * @Description:招聘点击事件
 */

internal object RecruitmentClickListener: View.OnClickListener {

    override fun onClick(view: View) {
        EventBus.getDefault().post(MessageEvent(EventCode.OPEN_HJT_MINI_APP, "打开示例小程序", "pages/home/recruitment?scene=tab"))
    }
}
