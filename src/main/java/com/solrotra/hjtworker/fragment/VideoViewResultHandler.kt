/*
 * Handles the result from the video viewing screen: when the returned Intent carries both id and
 * title, it sends a voteFilm request and posts a LOG_TASK event on EventBus with a LogTask for the
 * time watched.
 */
package com.solrotra.hjtworker.fragment

import android.content.Intent
import com.solrotra.hjtworker.domain.LogTask
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.LoginUtil
import org.greenrobot.eventbus.EventBus

/**
 * 视频观看页面返回结果
 */
object VideoViewResultHandler : (Int, Intent?) -> Unit {

    override fun invoke(resultCode: Int, data: Intent?) {

        val id = data?.getStringExtra("id")
        val title = data?.getStringExtra("title")
        //投票
        if (Checker.isNotEmpty(id) && Checker.isNotEmpty(title)) {
            val apiService = NetWorkUtil.create()

            // Both result callbacks are empty, so the outcome is ignored.
            apiService.voteFilm(id!!, title!!).call({

            }, {

            })

            //刷视频积分
            val duration = data?.getIntExtra("duration", -1)
            // Missing or negative duration becomes 0.
            val costTime = (duration ?: -1).let { if (it < 0) 0 else it }
            val logTask = LogTask()
            logTask.taskCode = Constants.TASK_CODE_VIDEO_VIEW
            // Empty memberId when no member info is loaded.
            logTask.memberId = LoginUtil.memberInfo?.memberId ?: ""
            logTask.taskTime = System.currentTimeMillis().toString()//时间戳
            logTask.taskCount = 1
            // Whole minutes by integer division: 150 gives 2, 59 gives 0.
            logTask.taskContent = (costTime / 60)//分钟
            EventBus.getDefault().post(MessageEvent(EventCode.LOG_TASK, "", logTask))
        }
    }
}
