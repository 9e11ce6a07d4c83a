/*
 * Plugs into Retrofit as the JSON converter. A response is parsed once into a tree and checked for
 * a non-success code at the top level, then bound to the target type from that same tree. Requests
 * are written straight to UTF-8 JSON bytes with the Gson adapter for the declared type.
 */
package com.solrotra.hjtworker.network.gsonconverterfactory

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset

/**
 * Gson 转换器：返回体是 {code, message, data} 且 code 不是成功码时抛 ApiException；
 * String 类型原样返回文本
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        /** 接口成功码 */
        const val SUCCESS_CODE = "200"

        @JvmStatic
        @JvmOverloads
        fun create(gson: Gson = Gson()) = CustomGsonConverterFactory(gson)

        private val JSON = MediaType.get("application/json; charset=UTF-8")
    }

    override fun responseBodyConverter(
        type: Type, annotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // String results skip parsing and the code check, so an error envelope comes back as plain
        // text.
        if (type == String::class.java) return Converter<ResponseBody, String> { it.use { b -> b.string() } }
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { body ->
            val text = body.use { it.string() }
            val json: JsonElement = JsonParser.parseString(text)
            if (json.isJsonObject) {
                val obj = json.asJsonObject
                val code = obj.get("code")
                // A missing or null code passes, and so do arrays and primitives; only a present
                // code whose string differs from "200" throws. For example,
                // {"code":"500","message":"x"} becomes ApiException("500","x"), and a numeric 200
                // also passes because asString yields "200".
                if (code != null && !code.isJsonNull && code.asString != SUCCESS_CODE) {
                    val msg = obj.get("message")
                    throw ApiException(code.asString, if (msg == null || msg.isJsonNull) "" else msg.asString)
                }
            }
            // The whole envelope, not just data, goes to the adapter, so the declared return type
            // has to describe code, message and data.
            adapter.fromJsonTree(json)
        }
    }

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<Any, RequestBody> { value ->
            val buffer = Buffer()
            val writer = gson.newJsonWriter(OutputStreamWriter(buffer.outputStream(), Charset.forName("UTF-8")))
            @Suppress("UNCHECKED_CAST")
            (adapter as com.google.gson.TypeAdapter<Any>).write(writer, value)
            // Closing the writer flushes the buffered characters into the Buffer; reading it
            // before this could lose output.
            writer.close()
            RequestBody.create(JSON, buffer.readByteString())
        }
    }
}
