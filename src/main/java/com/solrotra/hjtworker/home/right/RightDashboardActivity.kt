/*
 * Shows web content from BaseWebViewActivity under a custom title bar. setTitleLayout inflates
 * layout_title_base_h5 into the layoutTitle frame, then initTitleView finds the close button,
 * close text, title text and right button. Only the close button gets a handler, which finishes
 * the activity. The close text and right button are hidden, and page titles reach the bar through
 * setTitleText.
 */
package com.solrotra.hjtworker.home.right

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity

class RightDashboardActivity: BaseWebViewActivity() {

    private var btnClose: ImageButton? = null
    private var btnRight: ImageButton? = null
    private var textTitle: TextView? = null
    private var textClose: TextView? = null

    /**
     * The title view must be set before initTitleView, because every lookup there goes through
     * mTitleView.
     */
    override fun setTitleLayout() {
        // With a null parent, the root's layout_ attributes are not applied, so addView gives the
        // bar the frame's default layout params.
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        this.initTitleView()
    }

    private fun initTitleView() {
        // The close and title ids resolve through com.solrotra.gxbworker.R, while btnRight uses this
        // package's R.
        this.btnClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.btnClose)
        this.textClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textClose)
        this.textTitle = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textTitle)
        this.btnRight = mTitleView?.findViewById(R.id.btnRight)
        textClose?.visibility = View.GONE
        textClose?.visibility = View.GONE
        btnRight?.visibility = View.GONE

        btnClose?.setOnClickListener { finish() }


    }

    /**
     * Does nothing while textTitle is still null, that is, before setTitleLayout has run or when
     * the id is not found.
     */
    override fun setTitleText(title: String?) {
        textTitle?.text = title
    }
}
