/*
 * Shows a web page through BaseWebViewActivity with its own title bar. setTitleLayout inflates
 * that bar into the layoutTitle container and wires its views, and setTitleText then writes page
 * titles into it. The close button and back navigation both end the activity, so the web view's
 * history is never walked here. Special URLs are looked at only when they have at least three path
 * segments.
 */
package com.solrotra.hjtworker.home.antiepidemic

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity

class HealthCodeScanResultActivity : BaseWebViewActivity() {


    override fun setTitleLayout() {
        // The bar is inflated with a null parent and then added to the container, so its root
        // layout params from the XML are not applied.
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        // This must run after mTitleView is set, because every lookup below searches inside it.
        initTitleView()
    }

    /**
     * These stay null until initTitleView runs, so an earlier setTitleText call has no effect.
     */
    private var btnClose: ImageButton? = null
    private var textClose: TextView? = null
    private var textTitle: TextView? = null
    private var btnRight: ImageButton? = null


    private fun initTitleView() {
        // Three of these ids come from the gxbworker package's R class, while btnRight uses this
        // package's R.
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
        finish()
    }

    override fun onDealWithSpecialUrl(uri: Uri) {
        // A path like base/contractInfo/x gives three segments and passes; base/contractInfo alone
        // gives two and returns here.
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
}
