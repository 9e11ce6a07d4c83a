/*
 * Antiepidemic web screen with the same custom title bar as the contract list. Back closes the
 * screen from the submit-result page and otherwise walks the web history. Through the event bus, a
 * USER_INFO_UPDATE_MOBILE event passes the new number to the page's JavaScript setPhone function.
 * A returning REUQEST_AGREEMENT_DETAIL request reloads the seal list page and clears history. The
 * contractInfo route is accepted but does nothing.
 */
package com.solrotra.hjtworker.home.antiepidemic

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

/**抗疫专用*/
class AntiepidemicActivity : BaseWebViewActivity() {

    private var textTitle: TextView? = null
    private var textClose: TextView? = null
    private var btnRight: ImageButton? = null
    private var btnClose: ImageButton? = null

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        initTitleView()
    }

    private fun initTitleView() {

        btnClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.btnClose)
        textClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textClose)
        textTitle = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textTitle)
        btnRight = mTitleView?.findViewById(R.id.btnRight)

        textClose?.visibility = View.GONE
        textClose?.visibility = View.GONE
        btnRight?.visibility = View.GONE
        // Close finishes the activity directly instead of going through goBack.
        btnClose?.setOnClickListener { finish() }
    }

    override fun setTitleText(title: String?) {
        textTitle?.text = title
    }


    override fun goBack() {

        var url = mWebView.url ?: ""
        // On the submit-result page, back closes the screen instead of returning to the form in
        // history.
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


    /**
     * 处理约定的内部路由
     *
     * @param uri
     */
    override fun onDealWithSpecialUrl(uri: Uri) {

        val path = uri.pathSegments

        // Routes need at least three path segments, such as /base/contractInfo/x; shorter paths
        // are ignored.
        if (path.size < 3) {
            return
        }

        when (path[0]) {

            "base" -> {

                when (path[1]) {

                    "contractInfo" -> {
                        // 此页面不做处理
                    }
                }
            }
        }
    }


    override fun enableEventBus() = true

    /**
     * Returns true when the event was handled and false for every other code.
     */
    override fun onEventBusEvent(msg: MessageEvent) = when (msg.code) {

        EventCode.USER_INFO_UPDATE_MOBILE -> {

            // msg.data is placed inside single quotes in the script, so data 123 runs
            // javascript:setPhone('123').
            mWebView.loadUrl("javascript:setPhone('${msg.data}')")
            true
        }
        else -> false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the request code is checked, not resultCode, so any return from that request
        // reloads the list, including a cancel.
        if (requestCode == ConstantsActivity.REUQEST_AGREEMENT_DETAIL) {
            //刷新列表页面
            mWebView.loadUrl(Constants.webHost + "seal_mylist?from=app")
            // Clears the back/forward history so that back does not return to pages shown before
            // the reload.
            mWebView.clearHistory()
        }

    }

}
