/*
 * Holds the contract status codes, the sign-type flags and the mutable values shared between
 * contract screens, all in the Cont companion object, so they live for the whole process.
 * AgreementListActivity writes contractId, contractStatus and pdfUrl before it opens the detail
 * screen. AgreementSignActivity writes fileName before it saves the signature under SIGN_IMG_PATH.
 */
package com.solrotra.hjtworker.home.agreement

import android.os.Environment

/**协议合同 相关信息
 *
 * 使用：
 *      调用set方法设置数值
 *      调用对象的 get方法，执行 get 函数
 *
 * */
class AgreementUtil {

    companion object Cont {

        //合同状态 STATUS_NOT_GENERATE：合同未生成；STATUS_TO_BE_SIGNED_BY_WORKER：待劳务员签；
        // STATUS_TO_BE_SIGNED_BY_COM：待企业签；STATUS_SIGNED：已签订；STATUS_COM_REFUSED_TO_SIGN：企业拒签
        // STATUS_WORKER_REFUSED_TO_SIGN：劳务拒签；STATUS_HAS_WITHDRAWN：已撤回
        const val STATUS_NOT_GENERATE = "0"
        const val STATUS_TO_BE_SIGNED_BY_WORKER = "1"
        const val STATUS_TO_BE_SIGNED_BY_COM = "2"
        const val STATUS_SIGNED = "3"
        const val STATUS_WORKER_REFUSED_TO_SIGN = "4"
        const val STATUS_COM_REFUSED_TO_SIGN = "5"
        const val STATUS_HAS_WITHDRAWN = "6"

        //签署详情目前服务备注：0：合同拒签；1：合同同意
        const val SIGN_TYPE_REFUSED = 0
        const val SIGN_TYPE_AGREE = 1

        var count = 1
        var contractId = ""
        var contractStatus = ""
        var pdfUrl = ""
        /**
         * The path ends with a slash, so fileName can be appended to it directly.
         */
        val SIGN_IMG_PATH = Environment.getExternalStorageDirectory()
            .toString() + "/gridview/" // 存放照片的文件夹
        var fileName = ""
        var faceToken = "1234"
    }

}
