/*
 * Hosts a web page under the shared H5 title layout, with back navigation stepping through web
 * history before finishing. Page titles are ignored. Any new URL the page opens is passed through
 * fixWebLink and shown in a PublicWebActivity with no title. When that activity returns, cookies
 * are synced for this page's current URL.
 */
package com.solrotra.hjtworker.message

import android.content.Intent
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.android.framework.extension.toActivityForResult
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.widget.webview.PublicWebActivity

class MessageWebViewActivity : BaseWebViewActivity() {

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
    }

    override fun goBack() {
        // Back only closes the activity once the web view has no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun setTitleText(title: String?) {
    }

    override fun onLoadNewUrl(url: String): Boolean {
        val intent = Intent().apply {
            putExtra("url", Constants.Cont.fixWebLink(url))
            putExtra("noTitle", true)
        }
        toActivityForResult(PublicWebActivity::class.java, intent, callback = { resultCode, data ->
            syncCookie(getUrl())
        })
        return true
    }
}
