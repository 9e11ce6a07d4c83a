/*
 * Shows one file in the pdf.js viewer bundled in the app assets, inside the base web view screen
 * with a custom title bar. setTitleLayout inflates that bar, hides its extra controls, wires the
 * close button to finish and sets a fixed title. onCreateWebView enables storage, cache, zoom and
 * file access, then loads the viewer with the "fileUrl" extra as its file query parameter. Back
 * steps through web history until none is left, and each finished load puts the fixed title back.
 */
package com.solrotra.hjtworker.widget.webview

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.LogUtils

class FileWebActivity : BaseWebViewActivity() {

    private var textTitle: TextView? = null
    private var btnClose: ImageButton? = null
    private var textClose: TextView? = null
    private var btnRight: ImageButton? = null

    /**
     * initTitleView must run only after mTitleView is assigned and attached, because it looks up
     * its views inside mTitleView.
     */
    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        this.findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        initTitleView()

        setTitleText("文件详情")
    }

    private fun initTitleView() {
        btnClose = mTitleView?.findViewById<ImageButton>(com.solrotra.gxbworker.R.id.btnClose)
        textClose = mTitleView?.findViewById<TextView>(com.solrotra.gxbworker.R.id.textClose)
        textTitle = mTitleView?.findViewById<TextView>(com.solrotra.gxbworker.R.id.textTitle)
        btnRight = mTitleView?.findViewById<ImageButton>(R.id.btnRight)

        // Hides the text close label and the right button, so btnClose is the visible exit in this
        // bar.
        textClose?.visibility = View.GONE
        textClose?.visibility = View.GONE
        btnRight?.visibility = View.GONE

        // Closes the whole screen at once instead of stepping back through web history.
        btnClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    override fun setTitleText(title: String?) {
        textTitle?.text = title
    }

    /**
     * Pops one web history entry when there is one, otherwise finishes; the logged last path
     * segment does not affect this choice.
     */
    override fun goBack() {

        var mCurrentUrl = mWebView.url ?: ""
        var reUrl: String? =
            Uri.parse(mCurrentUrl).lastPathSegment

        LogUtils.d("lastPathSegment = $reUrl")

        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun onCreateWebView() {
        mWebView.settings.domStorageEnabled = true
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB cache limit.
        mWebView.settings.setAppCacheMaxSize(1024 * 1024 * 8L)
        val appCachePath: String = applicationContext.cacheDir.absolutePath
        mWebView.settings.setAppCachePath(appCachePath)
        mWebView.settings.allowFileAccess = true
        mWebView.settings.setAppCacheEnabled(true)

        initWebView()
    }

    private fun initWebView() {
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = false

        mWebView.settings.setSupportZoom(true) //支持缩放
        mWebView.settings.setBuiltInZoomControls(true)
        mWebView.settings.setDisplayZoomControls(false)//不显示webview缩放按钮

        mWebView.settings.setAllowFileAccess(true)
        // These let scripts in the viewer page, itself a file URL, read other file URLs and
        // request the document at fileUrl from another origin.
        mWebView.settings.setAllowFileAccessFromFileURLs(true)
        mWebView.settings.setAllowUniversalAccessFromFileURLs(true)

        val url = intent.getStringExtra("fileUrl")
        if (Checker.isNotEmpty(url) && isAppHost(url)) {
            // 通过 pdf.js 预览文件（只预览应用自己主机上的文件）
            mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=${Uri.encode(url)}")
        }
    }

    /**
     * Applied after the base handler, so the bar keeps the fixed text whatever that handler did.
     */
    override fun onLoadFinished(url: String?) {
        super.onLoadFinished(url)
        setTitleText("文件详情")
    }
}
