/*
 * Launches a WeChat mini program through the WeChat Open SDK. The Uri overload reads the url,
 * scene and appId query parameters, adds scene to the page path, and passes the result to the
 * second overload. That overload builds a WXLaunchMiniProgram request and sends it through an
 * IWXAPI created with the app's WeChat id.
 */
package com.solrotra.hjtworker.util

import android.content.Context
import android.net.Uri

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WxUtil {

    companion object {

        /**
         * 打开小程序
         * url 为需要打开的页面路径，scene（默认 app）会拼接到路径参数中
         * appId 为空时使用默认的小程序 id
         */
        fun openMiniProgram(context: Context?, uri: Uri) {
            val url = uri.getQueryParameter("url") ?: ""
            val scene = uri.getQueryParameter("scene") ?: "app"
            val wxId = uri.getQueryParameter("appId") ?: Constants.WX_MINIPTOGRAM_ID
            // The scene joins with "&" or "?", depending on whether url already has a query. For
            // example, "pages/home?id=3" becomes "pages/home?id=3&scene=app", and "pages/home"
            // becomes "pages/home?scene=app". An empty url gives an empty path, and the scene is
            // dropped.
            val path = if (Checker.isNotEmpty(url)) {
                if (url.contains("?")) {
                    "$url&scene=$scene"
                } else {
                    "$url?scene=$scene"
                }
            } else {
                ""
            }
            openMiniProgram(
                context,
                wxId,
                path
            )
        }

        /**
         * 打开小程序
         */
        fun openMiniProgram(
            context: Context?,
            wxMiniProgramId: String,
            path: String,
        ) {
            // A new IWXAPI is created on each call, always with Constants.WX_APP_ID, whichever
            // mini program id is passed in.
            val api: IWXAPI = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID)
            val req = WXLaunchMiniProgram.Req()
            req.userName = wxMiniProgramId // 填小程序原始id
            req.path = path  // 拉起小程序页面的可带参路径
            req.miniprogramType = 0 // 正式版
            api.sendReq(req)
        }
    }

}
