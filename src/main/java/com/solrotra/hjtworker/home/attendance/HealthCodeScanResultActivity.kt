/*
 * Shows a web page in BaseWebViewActivity using the same title layout, but the close button and
 * goBack both finish the activity without stepping back through web history. Special URLs are read
 * only when the path has at least three segments and starts with base.
 */
package com.solrotra.hjtworker.home.attendance

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity

class HealthCodeScanResultActivity : BaseWebViewActivity() {

    private var btnClose: ImageButton? = null
    private var btnRight: ImageButton? = null
    private var textTitle: TextView? = null
    private var textClose: TextView? = null

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5,null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        initTitleView()
    }

    /**
     * 初始化头部 View，实现返回按钮点击时的功能
     */
    private fun initTitleView() {
        btnClose = mTitleView?.findViewById<ImageButton>(com.solrotra.gxbworker.R.id.btnClose)
        textClose = mTitleView?.findViewById<TextView>(com.solrotra.gxbworker.R.id.textClose)
        textTitle = mTitleView?.findViewById<TextView>(com.solrotra.gxbworker.R.id.textTitle)
        btnRight = mTitleView?.findViewById<ImageButton>(R.id.btnRight)
        textClose?.visibility = View.GONE
        textClose?.visibility = View.GONE
        btnRight?.visibility = View.GONE
        // 返回按钮
        btnClose?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Finishes directly instead of calling goBack, which gives the same result here.
                finish()
            }
        })
    }

    override fun setTitleText(title: String?) {
        textTitle?.text = title
    }

    override fun goBack() {
        // Ignores web history, so any back step closes the screen.
        finish()
    }

    override fun onDealWithSpecialUrl(uri: Uri) {
        val segments = uri.pathSegments
        // A path such as /base/contractInfo has two segments and is dropped here.
        if (segments.size < 3){
            return
        }
        when(segments.get(0)){
            "base" ->{
                when(segments.get(1)){
                    "contractInfo" ->{

                    }
                }
            }
        }
    }
}
