package com.solrotra.hjtworker.widget.webview

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * X5 WebView with the app's defaults: JavaScript, DOM storage and file access on, and links
 * opened in this view. The web screens add their own clients on top.
 */
class X5WebView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        webViewClient = WebViewClient()
    }
}
