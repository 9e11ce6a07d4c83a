package com.solrotra.hjtworker.network.gsonconverterfactory

/**
 * 业务错误：返回体的 code 不是成功码时由转换器抛出
 */
class ApiException(val errorCode: String, message: String?) : RuntimeException(message)
