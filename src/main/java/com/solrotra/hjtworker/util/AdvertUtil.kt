/*
 * Builds signed counter parameters for advert clicks and exposures. Opens a clicked advert URL
 * either as an in-app web page or as a WeChat mini program. Keeps the current splash and alert
 * adverts in shared static fields. generateParam signs a query-style string of time, type and id
 * by Base64-encoding it and then hex-encoding an HMAC-SHA1 of those Base64 bytes.
 */
package com.solrotra.hjtworker.util

import android.content.Context
import android.net.Uri

import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.widget.webview.PublicWebActivity

import org.apache.commons.codec.binary.Base64
import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.HmacAlgorithms
import org.apache.commons.codec.digest.HmacUtils

class AdvertUtil {

    companion object {
        /**
         * Recomputed on every read from the app root directory with "/splash" appended.
         */
        val SPLASH_FILE_PATH: String
            get() = FileUtil.getSDCardAppRootDir(App.app) + "/splash"

        private fun generateParam(advertId: String, type: String): AdvertCounterParam {
            val t = System.currentTimeMillis().toString()
            // The signature covers this exact string, so changing the key order, separators or
            // time format changes usSign.
            val nativeStr = "usTime=${t}&usType=${type}&usVal=${advertId}"
            val base64Str = Base64.encodeBase64(nativeStr.toByteArray())
            // The HMAC is taken over the Base64 bytes, not the raw string, and Hex gives lowercase
            // hex, which is 40 characters for SHA-1.
            val sha1Str = String(
                Hex.encodeHex(
                    HmacUtils(HmacAlgorithms.HMAC_SHA_1, "HMAC_KEY_PLACEHOLDER")
                        .hmac(base64Str)
                )
            )
            println("nativeStr : $nativeStr, \nbase64Str : ${String(base64Str)}, \nsha1Str : $sha1Str")
            val advertParam = AdvertCounterParam()
            advertParam.usTime = t
            advertParam.usVal = advertId
            advertParam.usType = type
            advertParam.usSign = sha1Str

            return advertParam
        }

        fun generateClickParam(advertId: String): AdvertCounterParam {
            return generateParam(advertId, "COUNT_ADVERT_CLICK")
        }

        fun generateExposureParam(advertId: String): AdvertCounterParam {
            return generateParam(advertId, "COUNT_ADVERT_EXPOSURE")
        }


        /**
         * Returns true only when the URL was handed off. An "http" prefix, which also matches
         * "https", opens the web page after fixWebLink. A "weixin:" prefix opens a mini program.
         * Any other URL returns false, and the prefix checks are case-sensitive.
         */
        fun handleClickAdvert(context: Context?, url: String): Boolean {
            if (url.startsWith("http")) {
                PublicWebActivity.toActivity(context, Constants.Cont.fixWebLink(url), "")
                return true
            } else if (url.startsWith("weixin:")) {
                WxUtil.openMiniProgram(context, Uri.parse(url))
                return true
            }
            return false
        }

        /**
         * Shared mutable statics, which stay null until assigned.
         */
        var splashAdvertInfo: AdvertInfo? = null
        var alertAdvertInfo: AdvertInfo? = null
    }
}
