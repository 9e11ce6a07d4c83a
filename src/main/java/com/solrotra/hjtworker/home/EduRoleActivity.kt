/*
 * Hosts a web page under its own title bar and decides how back navigation leaves it.
 * setTitleLayout inflates the bar into the layoutTitle frame, hides the right button and fills the
 * title from the "title" intent extra. The close icon runs goBack, while the close text finishes
 * the screen outright. onCreateWebView turns on DOM storage and an app cache kept in the app's
 * cache directory.
 */
package com.solrotra.hjtworker.home

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity

class EduRoleActivity : BaseWebViewActivity() {
    //标题布局中控件
    private var btnRight: ImageButton? = null
    private var btnClose: ImageButton?= null
    private var textClose: TextView?= null
    private var textTitle: TextView?= null

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)

        initTitleView()
    }

    private fun initTitleView(){
        btnClose = mTitleView?.findViewById(R.id.btnClose)
        textClose = mTitleView?.findViewById(R.id.textClose)
        textTitle = mTitleView?.findViewById(R.id.textTitle)
        btnRight = mTitleView?.findViewById(R.id.btnRight)

        btnRight?.visibility = View.GONE

        btnClose?.setOnClickListener {
            goBack()
        }
        mTitleView?.findViewById<View>(R.id.textClose)?.setOnClickListener {
            finish()
        }

        textTitle?.text = intent.getStringExtra("title")
    }

    /**
     * Left empty, so titles reported by loaded pages never replace the one taken from the intent
     * extra.
     */
    override fun setTitleText(title: String?) {
    }

    override fun goBack() {
        //  返回功能，健康码页面直接关闭
        val url = mWebView.url ?: ""
        // Both tests are needed because contains is case-sensitive: "applyHealthCode" holds
        // "HealthCode", not "healthCode". A match closes the screen even when web history could
        // still go back.
        if (url.contains("healthCode") || url.contains("applyHealthCode")) {
            finish()
            return
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun onCreateWebView() {
        mWebView.settings.domStorageEnabled = true

        //缓存到应用缓存目录
        mWebView.settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong()) //设置缓冲大小，我设的是8M

        var appCachePath = applicationContext.cacheDir.absolutePath
        mWebView.settings.setAppCachePath(appCachePath)
        mWebView.settings.allowFileAccess = true
        mWebView.settings.setAppCacheEnabled(true)
    }
}
