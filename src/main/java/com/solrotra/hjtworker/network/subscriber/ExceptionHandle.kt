/*
 * Maps any Throwable raised by a network call to a ResponeThrowable that carries an app-level code
 * and a user-facing message, keeping the original exception as its cause. handleException checks
 * the types in a fixed order and the first match wins. MyConsumer routes RxJava error callbacks
 * through it, so subscribers only see these codes.
 */
package com.solrotra.hjtworker.network.subscriber

import com.solrotra.hjtworker.network.gsonconverterfactory.ApiException
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.util.ViewStatusEnum
import com.google.gson.JsonParseException

import java.net.ConnectException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import retrofit2.HttpException

/**
 *  Description: 异常处理类
 */
class ExceptionHandle {
    companion object{
        fun handleException(e: Throwable): ResponeThrowable {
            val ex: ResponeThrowable
            if (e is HttpException){
                ex = ResponeThrowable(e)
                // Any HTTP status outside 500..600, such as 401 or 302, is reported as the 404
                // case, while 500 through 600 inclusive become the 500 case.
                if (e.code() !in 500..600){
                    ex.code=Constants.NET_NO_404
                    ex.message=ViewStatusEnum.NO_404.msg
                }else{
                    ex.code=Constants.NET_NO_500
                    ex.message=ViewStatusEnum.NO_500.msg
                }

                return ex
            }else if (e is ApiException){
                ex = ResponeThrowable(e)
                // The server's own error code passes through unchanged, unlike the fixed constants
                // used by every other branch.
                ex.code = e.errorCode.toInt()
                // A blank server message falls back to the no-network text, so the user is never
                // shown an empty message.
                if (StringUtil.isEmpty(e.message)){
                    ex.message= ViewStatusEnum.NO_NETWORD.msg
                }else{
                    ex.message= e.message!!
                }
                return  ex
            }else if (e is ServerException){
                ex = ResponeThrowable(e)
                ex.code = Constants.NET_NO_500
                ex.message = ViewStatusEnum.NO_500.msg
                return  ex
            } else if (e is JsonParseException) {
                ex = ResponeThrowable(e)
                ex.code = Constants.NET_NO_500
                ex.message = ViewStatusEnum.NO_500.msg
                return ex
            } else if (e is ConnectException || e is SSLHandshakeException || e is UnknownHostException) {
                ex = ResponeThrowable(e)
                ex.code = Constants.NET_NO_NETWORD
                ex.message = ViewStatusEnum.NO_NETWORD.msg
                return ex
            }else{
                ex = ResponeThrowable(e)
                ex.code=Constants.UNKNOWN
                ex.message= ViewStatusEnum.UNKNOWN.msg
                return ex
            }
        }

    }
    //当接口访问报错的时候
    class ResponeThrowable(throwable: Throwable) :
        Exception(throwable) {
        var code = 0
        override var message: String = ""

    }
    //中间层报错
    inner class ServerException : RuntimeException() {
        var code = 0
        override var message: String = ""
    }
}
