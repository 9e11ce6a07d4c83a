package com.solrotra.hjtworker

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * Keeps every URL a web view loads. The app's keyboard watcher loads a script call on each layout
 * pass, which Robolectric would take as the page's URL; [lastUrl] passes over those calls.
 */
@Implements(WebView::class)
class RecordingShadowWebView : ShadowWebView() {
    private val loaded = mutableListOf<String>()

    @Implementation
    override fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>?) {
        loaded += url.orEmpty()
        super.loadUrl(url, additionalHttpHeaders)
    }

    companion object {
        fun lastUrl(view: WebView): String =
            Shadow.extract<RecordingShadowWebView>(view).loaded.lastOrNull { !it.startsWith("javascript:getUIKeyboardHeight") }.orEmpty()
    }
}
