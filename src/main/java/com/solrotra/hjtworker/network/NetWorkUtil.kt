/*
 * Delegates service creation to RetrofitClient, with a no-argument shortcut for ApiManage.
 */
package com.solrotra.hjtworker.network

import com.android.framework.network.RetrofitClient

object NetWorkUtil {

    fun <T> create(service: Class<T>): T {
        return RetrofitClient.create(service)
    }

    fun create(): ApiManage {
        return RetrofitClient.create(ApiManage::class.java)
    }
}
