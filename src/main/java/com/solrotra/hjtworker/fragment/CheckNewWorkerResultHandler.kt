/*
 * Shows a confirm dialog naming the joined projects when the check returns any, and for new
 * workers opens the password editing screen once the confirm button is pressed.
 */
package com.solrotra.hjtworker.fragment

import com.android.framework.extension.toActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.CheckNewUserResult
import com.solrotra.hjtworker.domain.Entity
import com.solrotra.hjtworker.setting.EditPassActivity
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.widget.dialog.DialogUtil

/**
 * 检测开工人是否是新人执行结果
 */
class CheckNewWorkerResultHandler(private val fragment: HomeFragment):  (Entity<CheckNewUserResult>) -> Unit {

    override fun invoke(it: Entity<CheckNewUserResult>) {

        if (Checker.isNotEmpty(it.data?.projectNames)) {
            // Joined with a full-width comma, e.g. A and B give A，B.
            val companyName = it.data!!.projectNames!!.joinToString("，")//工程名称
            // A missing flag counts as 0, an existing worker.
            val isNewUser = it.data?.newUser ?: 0//0老开工人 1新开工人
            val msg = if(isNewUser == 1){
                "您已受邀加入【${companyName}】工程，需要修改初始密码才可继续使用"
            }else{
                "您已受邀加入【${companyName}】工程"
            }

            // activity!! throws if the fragment is detached.
            DialogUtil.showConfirmDialog(fragment.activity!!, "温馨提示", msg, "确认") {
                if (isNewUser == 1 && it == R.id.btnOK) {
                    fragment.toActivity(EditPassActivity::class.java)
                }
            }
        }
    }
}
