/*
 * Handles the identify check: any value other than 1 prompts an ID card upload, and each return
 * from that screen reruns fragment.checkWorkerIdentify, so the prompt can repeat until 1 arrives.
 */
package com.solrotra.hjtworker.fragment

import com.android.framework.extension.toActivityForResult
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.Entity
import com.solrotra.hjtworker.home.ocr.UploadIdCardActivity
import com.solrotra.hjtworker.widget.dialog.DialogUtil

/**
 * 判断是否实名认证接口执行结果
 */
class CheckWorkerIdentifyResultHandler(private val fragment: HomeFragment) :(Entity<Int>) -> Unit {

    override fun invoke(result: Entity<Int>) {
        // Null data counts as 0, so it prompts.
        val isIdentify = result.data ?: 0

        if(isIdentify != 1){
            DialogUtil.showConfirmDialog(fragment.activity!!, "实名认证", "加入工程需要进行实名认证，请您准备好身份证件后开始认证", "开始实名认证", callback =  {
                if(it == R.id.btnOK){
                    // 认证页面返回后重新检查认证状态
                    fragment.toActivityForResult(UploadIdCardActivity::class.java){ _, _ ->
                        fragment.checkWorkerIdentify()
                    }
                }
            })
        }else{
            // Passed, so the new-worker check follows.
            fragment.checkNewWorker()
        }
    }
}
