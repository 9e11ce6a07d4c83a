/*
 * Pairs each view state with a user-facing message and an image resource, and maps numeric status
 * codes from Constants to these states.
 */
package com.solrotra.hjtworker.util

import com.solrotra.hjtworker.R

enum class ViewStatusEnum(val msg: String, val resId: Int){
    NO_DATA("暂无内容", R.mipmap.ico_error_zwnr),
    NO_NETWORD("网络异常，请检查网络后重试", R.mipmap.ico_error_wlyc),
    NO_FAIL("数据加载失败", R.mipmap.ico_error_jzsb),
    NO_404("抱歉，您访问的页面不存在", R.mipmap.ico_error_404),
    NO_500("无法连接到服务器，请稍后重试",R.mipmap.ico_error_500),
    NO_PERMISSION("没有访问权限", R.mipmap.ico_error_fwqx),
    NET_TRY_AGAIN("再试一次", R.mipmap.ico_error_zwnr),
    UNKNOWN("未知错误，请重试", R.mipmap.ico_error_wlyc),
    VIEW_STATUS("", 1),
    ;

    /**
     * Compares code against the Constants values in order and returns the first match. Any code
     * that matches none of them yields NO_DATA, so this method never returns VIEW_STATUS. The
     * receiver instance does not affect the result.
     */
    fun getViewStatus(code: Int): ViewStatusEnum{
        if (code == Constants.NET_NO_DATA) return NO_DATA
        else if (code == Constants.NET_NO_NETWORD) return NO_NETWORD
        else if (code == Constants.NET_NO_FAIL) return NO_FAIL
        else if (code == Constants.NET_NO_404) return NO_404
        else if (code == Constants.NET_NO_500) return NO_500
        else if (code == Constants.NET_NO_PERMISSION) return NO_PERMISSION
        else if (code == Constants.NET_TRY_AGAIN) return NET_TRY_AGAIN
        else if (code == Constants.UNKNOWN) return UNKNOWN

        return NO_DATA
    }


}
