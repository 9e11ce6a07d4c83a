package com.solrotra.hjtworker.util

import com.google.gson.Gson
import org.json.JSONObject

/**
 * 不会抛异常的 JSONObject 包装：缺少的键返回空 JsonData 或 ""
 */
class JsonData private constructor(private val json: JSONObject) {

    companion object {
        /** 解析 JSON 文本，不是对象时得到空 JsonData */
        @JvmStatic
        fun create(text: String?): JsonData = JsonData(
            try {
                JSONObject(text ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
        )

        /** 任意对象（如 Gson 的 LinkedTreeMap）先转成 JSON 文本 */
        @JvmStatic
        fun create(obj: Any?): JsonData = when (obj) {
            null -> JsonData(JSONObject())
            is JSONObject -> JsonData(obj)
            is String -> create(obj)
            else -> create(Gson().toJson(obj))
        }
    }

    fun has(key: String): Boolean = json.has(key)

    fun optJson(key: String): JsonData = JsonData(json.optJSONObject(key) ?: JSONObject())

    fun optString(key: String): String = if (json.isNull(key)) "" else json.optString(key, "")

    override fun toString(): String = json.toString()
}
