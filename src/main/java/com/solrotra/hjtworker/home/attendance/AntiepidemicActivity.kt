/*
 * Hosts a web page with a custom title bar and routes back presses, activity results and EventBus
 * messages into the web view. The title bar is set up the same way as on the health code result
 * screen. goBack closes the screen on the submit result page and otherwise steps back through web
 * history until none is left. When the agreement detail screen returns, the seal list page is
 * loaded again. A mobile number update event is passed to the page through a JavaScript call.
 */
package com.solrotra.hjtworker.home.attendance

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.EventCode

class AntiepidemicActivity : BaseWebViewActivity() {


    override fun setTitleLayout() {
        // With a null parent, the root layout params from the XML are dropped before the bar is
        // added to layoutTitle.
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        // mTitleView has to be assigned first, because initTitleView looks up its children inside
        // it.
        initTitleView()
    }

    /**
     * These stay null until initTitleView runs, so setTitleText does nothing before then.
     */
    private var btnClose: ImageButton? = null
    private var textClose: TextView? = null
    private var textTitle: TextView? = null
    private var btnRight: ImageButton? = null


    private fun initTitleView() {
        btnClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.btnClose)
        textClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textClose)
        textTitle = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textTitle)
        btnRight = mTitleView?.findViewById(R.id.btnRight)
        textClose?.visibility = View.GONE
        textClose?.visibility = View.GONE
        btnRight?.visibility = View.GONE
        btnClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun setTitleText(title: String?) {
        textTitle?.text = title
    }

    override fun goBack() {
        // A web view that has loaded nothing returns a null url, which is turned into an empty
        // string so the contains check can run.
        val url = mWebView.url ?: ""
        // Any URL containing this text, such as a host followed by submitResult?from=app, closes
        // the screen at once and never returns to earlier pages.
        if (url.contains("submitResult?from=app")) {
            finish()
            return
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun onDealWithSpecialUrl(uri: Uri) {
        if (uri.pathSegments.size < 3) return
        when (uri.pathSegments[0]) {
            "base" -> {
                when (uri.pathSegments[1]) {
                    "contractInfo" -> {
                    }

                }
            }
        }
    }

    /**
     * super runs first so the base class still sees every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code reloads the page; results for other codes leave the web view as
        // it is.
        if (requestCode == ConstantsActivity.Cont.REUQEST_AGREEMENT_DETAIL) {
            // The page address is built by appending the page path directly to
            // Constants.Cont.webHost.
            mWebView.loadUrl(Constants.Cont.webHost + "seal_mylist?from=app")
            mWebView.clearHistory()
        }
    }

    override fun enableEventBus(): Boolean {
        return true
    }

    /**
     * Returns true only for the mobile update code, which marks the event as handled here; every
     * other code returns false.
     */
    override fun onEventBusEvent(msg: MessageEvent): Boolean {
        when (msg.code) {
            EventCode.USER_INFO_UPDATE_MOBILE -> {
                // pass the phone number on to the page
                mWebView.loadUrl("javascript:setPhone('" + msg.data + "')")
                return true
            }
        }
        return false
    }
}
