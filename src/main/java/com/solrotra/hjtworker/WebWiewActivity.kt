/*
 * Hosts an in-app web page in an X5WebView that is built in code only after a header map holding
 * the login token has been filled on an IO thread and the result is delivered on the main thread.
 * The page URL and an optional title come from the launching intent, and only URLs starting with
 * mAuthorizeUrl are loaded with the token header. The web view client shows the progress bar while
 * a page loads, puts a shortened page title in the title bar and hands payment-scheme links to
 * external apps. The chrome client sends file-picker requests to a system content chooser, and
 * onActivityResult passes the result to whichever stored callback is set. The back key and back
 * button step back through the web history before closing the screen.
 */
package com.solrotra.hjtworker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import com.android.framework.extension.toast
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.webview.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_h5_clause.*

class WebWiewActivity : MyBaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_h5_clause

    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        immersionBar.statusBarColor(R.color.white).statusBarDarkFont(true, 0.2F).init()
        // Reads the intent title before the web view exists, so it shows until onPageFinished
        // replaces it with the page's own title.
        getIntentData()
        initOnClick()

        window.setFormat(PixelFormat.TRANSLUCENT);

        // The keyboard starts hidden, and the window resizes when it opens so web inputs stay
        // visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // The token is put into map off the main thread, and only then, on the main thread, is the
        // web view built, so createWebView sees the header already filled; the emitted empty
        // string carries no data and only triggers onNext.
        Observable.create(ObservableOnSubscribe<String> {
            map["Authorization"] = LoginUtil.TOKEN
            it.onNext("")
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: String) {
                        createWebView()
                    }

                    override fun onError(e: Throwable) {

                    }

                })
    }

    private fun createWebView() {
        mWebView = X5WebView(this, null)
        mWebView?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Inserted at index 0 so it is drawn beneath the other children of content_layout, such as
        // the progress bar.
        content_layout.addView(mWebView, 0)

        mWebView?.settings!!.javaScriptEnabled = true
        // 修改ua 添加客户端标识
        val userAgent = mWebView!!.settings.userAgentString
        mWebView?.settings!!.userAgentString = "${userAgent} ymt/android"

        if (this.intent.hasExtra("url")) {
            val url = this.intent.getStringExtra("url")
            // Only URLs with the authorize prefix get map as extra request headers, so the
            // Authorization token goes to that prefix alone; any other URL is loaded without it.
            if (url.startsWith(mAuthorizeUrl)) {
                mWebView?.loadUrl(url, map)
            } else {
                mWebView?.loadUrl(url)
            }
        }

        mWebView?.setWebViewClient(object : WebViewClient() {

            // 开始加载网页
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webView_progress_bar.visibility = View.VISIBLE
            }

            // 页面加载完成
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.let {
                    val title = it.title
                    // Titles longer than 10 characters are cut to their first 10 plus "...", so a
                    // 14-character title shows 10 characters and the ellipsis; shorter titles are
                    // shown unchanged.
                    val result: String = if (title.length > 10) title.substring(0,10) + "..." else title
                    tv_title_text.text = result
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                println("WebWiewActivity.shouldOverrideUrlLoading -> $url")
                // Payment-scheme links are handed to an external app via ACTION_VIEW; if no app
                // handles them, a toast is shown and this branch falls through to the default
                // handling.
                if (url.startsWith("weixin://wap/pay?") || url.startsWith("http://weixin/wap/pay")) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    } catch (e: Exception) {
                        toast("未检测到微信")
                    }

                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        toast("未检测到支付宝")
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        })

        mWebView?.setWebChromeClient(object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                webView_progress_bar.progress = newProgress
                // The bar is hidden at 100 and made visible again by the next onPageStarted.
                if (newProgress == 100) {
                    webView_progress_bar.visibility = View.GONE
                }
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                // Stores the single-Uri callback; the chooser result reaches it in
                // onActivityResult.
                mUploadCallbackAboveFive = uploadMsg
                openChooserActivity()
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                          fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                mFilePathCallback = filePathCallback
                openChooserActivity()
                // Returning true tells the web view the app will answer through filePathCallback.
                return true
            }
        })
    }

    fun openChooserActivity() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        // Allows any MIME type, limited to openable content.
        i.type = "*/*"
        startActivityForResult(i, FILECHOOSER_RESULTCODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Returns when no callback is pending; a cancelled pick or missing data yields a null
            // result.
            if (null == mUploadCallbackAboveFive && null == mFilePathCallback)
                return
            val result = if (data == null || resultCode != Activity.RESULT_OK)
                null
            else
                data.data
            // The single-Uri callback takes precedence and is cleared after use, so it is answered
            // once.
            if (mUploadCallbackAboveFive != null) {
                mUploadCallbackAboveFive?.onReceiveValue(result)
                mUploadCallbackAboveFive = null
            } else {
                if (mFilePathCallback != null) {
                    onActivityResultAboveL(requestCode, resultCode, data)
                }
            }
        }
    }

    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILECHOOSER_RESULTCODE || mFilePathCallback == null)
            return
        // Stays null when the pick is cancelled or returns no intent, which tells the page that no
        // file was chosen.
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val dataString = data.dataString
                val clipData = data.clipData
                val arrayList = arrayListOf<Uri>()
                // Clip items from a multiple selection are collected first and the single data URI
                // is appended, so two clip items plus a data string give three URIs.
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) {
                        val item = clipData.getItemAt(i)
                        arrayList.add(item.uri)
                    }
                }
                if (dataString != null) {
                    arrayList.add(Uri.parse(dataString))
                }
                results = arrayList.toTypedArray()
            }
        }
        mFilePathCallback?.onReceiveValue(results)
        // Cleared after answering so a later chooser result cannot reach a callback that was
        // already answered.
        mFilePathCallback = null
    }

    private fun initOnClick() {
        btn_left_back.setOnClickListener { goBack() }
        textClose.setOnClickListener { finish() }
    }

    private fun goBack() {
        // Also finishes when the web view has not been created yet, because a null canGoBack() is
        // not equal to true.
        if (mWebView?.canGoBack() == true) {
            mWebView?.goBack()
        } else {
            finish()
        }
    }

    private fun getIntentData() {
        var title = intent.getStringExtra("title")
        if (StringUtil.isNotEmpty(title)) {
            // Applies the same 10-character cut as page titles.
            if (title?.length ?: 0 > 10) {
                title = title!!.substring(0, 10) + "..."
            }
            tv_title_text.text = title
        }
        val noTitle = intent.getBooleanExtra("noTitle", false)
        // noTitle hides the whole title layout, not just the text.
        if (noTitle) layoutTitleH5.visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // 监听 返回键
                goBack()
                // Consumes the back key so the default finish does not run.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // Reapplies the immersion bar settings on every start.
        immersionBar.fitsSystemWindows(true)
                // 键盘避免遮挡布局
                .keyboardEnable(true)

                .statusBarDarkFont(true, 0.2f)
                .navigationBarWithKitkatEnable(false)
                .init()
    }

    override fun finish() {
        super.finish()
        // 关闭页面时不显示切换动画
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Destroys the web view before the activity is torn down.
        mWebView?.destroy()
        super.onDestroy()
    }

    private var mWebView: X5WebView? = null

    // Request code that links the chooser launch to its result in onActivityResult.
    private val FILECHOOSER_RESULTCODE = 10000

    private var mUploadCallbackAboveFive: ValueCallback<Uri>? = null

    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    // Filled with the Authorization token in onInitView and sent only with authorize URLs.
    val map: MutableMap<String, String> by lazy {
        mutableMapOf<String, String>()
    }

    // Prefix that decides whether the token headers are sent.
    private val mAuthorizeUrl = "http://203.0.113.10:9052/authorize"

}
