/*
 * Shows one web page inside an activity, building the WebView only after a header map holds the
 * login token, and wires its title, progress bar, SSL handling, geolocation and file uploads. The
 * map is filled on an io thread and the WebView is created in the main-thread onNext, so code that
 * may run earlier checks mWebView.isInitialized. When the page asks for files, the chooser
 * callback is stored and a picker popup is shown; onActivityResult or dismissPop later hands back
 * URIs or null and clears the field. The back key, the title-bar button and the page's backtooc
 * scheme all go through goBack.
 */
package com.solrotra.hjtworker.widget

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseSelectImgActivity
import com.solrotra.hjtworker.base.BaseWebViewActivity
import com.solrotra.hjtworker.util.CertifiUtils
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.FileUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.dialog.TipslDialog

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

/**
 * Extends the base image-picking activity, which supplies showAtLocation, the picker popup and the
 * photo request codes used here.
 */
class WebkitActivity : BaseSelectImgActivity() {

    /**
     * Pending array-style upload callback from onShowFileChooser; null when no upload is waiting.
     */
    private var mUploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Pending single-Uri upload callback from the openFileChooser overloads; onActivityResult
     * returns early when both this and mUploadMessageAboveL are null.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    private val FILECHOOSER_RESULTCODE = 13
    private val FILECHOOSER_RESULTCODE_5 = 12
    private var mfileChooserParams: WebChromeClient.FileChooserParams? = null
    private lateinit var mWebView: WebView
    /**
     * Written only by the page through the "app" JavaScript interface and read by goBack, so it
     * stays true until the page reports another status.
     */
    var mBigPictureStatus = false
    /**
     * Prefix that decides whether the first load carries the headers in map.
     */
    private val mAuthorizeUrl = "http://10.8.17.160:9052/authorize"
    /**
     * Extra request headers, holding only the Authorization token put in createWebView.
     */
    val map: MutableMap<String, String> by lazy {
        mutableMapOf<String, String>()
    }

    /**
     * The layout must provide content_layout, webView_progress_bar, tv_title_text, btn_left_back,
     * textClose and layoutTitleH5, all looked up by id below.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_h5_clause
    }

    /**
     * getIntentData runs before createWebView, so the intent title shows first and is later
     * replaced by the page title in onPageFinished.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        immersionBar.statusBarColor(R.color.white).statusBarDarkFont(true, 0.2f)
            .init()
        getIntentData()
        initOnClick()
        createWebView()
    }

    /**
     * Answers any pending chooser callback with null and clears it, so the page is not left
     * waiting on a chooser that was closed without a pick.
     */
    override fun dismissPop() {
        mUploadMessageAboveL?.onReceiveValue(null)
        mUploadMessageAboveL = null

        mUploadMessage?.onReceiveValue(null)
        mUploadMessage = null
    }

    private fun createWebView() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        // Resizing for the soft keyboard keeps focused page inputs visible, and the keyboard
        // starts hidden.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Reads the token on an io thread and emits one empty string only as a signal; the real
        // work happens in onNext on the main thread.
        Observable.create(ObservableOnSubscribe<String> {
            map.put("Authorization", LoginUtil.TOKEN)
            it.onNext("")
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(value: String) {
                    // The WebView is built in code rather than inflated, which is why goBack and
                    // onDestroy check isInitialized first.
                    mWebView = WebView(this@WebkitActivity)
                    mWebView.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    val frameLayout = findViewById<FrameLayout>(R.id.content_layout)
                    // Index 0 draws the WebView first, so views already in the frame stay on top
                    // of it.
                    frameLayout.addView(mWebView, 0)
                    mWebView.settings.javaScriptEnabled = true
                    val userAgent = mWebView.settings.userAgentString
                    mWebView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
                    // Appends a marker to the default user agent so pages can tell they run inside
                    // the app.
                    mWebView.settings.userAgentString = "$userAgent ymt/android"
                    // Exposed to the page as window.app; calling app.getPictureStatusByJs("1")
                    // marks an enlarged picture, and any other string clears the mark.
                    mWebView.addJavascriptInterface(object : Any() {
                        @JavascriptInterface
                        fun getPictureStatusByJs(status: String) {
                            if ("1" == status) {
                                //照片放大状态
                                mBigPictureStatus = true
                            } else {
                                //照片非放大状态
                                mBigPictureStatus = false
                            }
                        }
                    }, "app")

                    val url = intent.getStringExtra("url")
                    // Only URLs beginning with mAuthorizeUrl get the Authorization header; headers
                    // passed to loadUrl apply to this request only, not to later navigations.
                    if (url.startsWith(mAuthorizeUrl)) {
                        mWebView.loadUrl(url, map)
                    } else {
                        mWebView.loadUrl(url)
                    }

                    mWebView.webViewClient = object : WebViewClient() {
                        override fun onPageStarted(
                            view: WebView?,
                            url: String?,
                            favicon: Bitmap?
                        ) {
                            super.onPageStarted(view, url, favicon)
                            // Shown at every page start and hidden again when onProgressChanged
                            // reaches 100.
                            findViewById<ProgressBar>(R.id.webView_progress_bar).visibility =
                                View.VISIBLE
                        }

                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            view?.let {
                                var title = view.title
                                // Titles longer than ten characters are cut: a 14-character title
                                // becomes its first 10 characters plus "...", 13 in all.
                                if (title.length > 10) {
                                    title = (title?.substring(0, 10) + "...")
                                }
                                findViewById<TextView>(R.id.tv_title_text).text = title
                            }
                        }

                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            url: String?
                        ): Boolean {
                            val uri = Uri.parse(url)
                            LogUtils.d("shouldOverrideUrlLoading", uri.scheme)
                            if (uri.scheme == "backtooc") {
                                if (uri?.authority == "backButtonClick") {
                                    goBack()
                                }
                                return true
                            }
                            return super.shouldOverrideUrlLoading(view, url)
                        }

                        override fun onReceivedSslError(
                            view: WebView?,
                            handler: SslErrorHandler?,
                            error: SslError?
                        ) {
                            //错误处理：证书验证不通过的时候
                            LogUtils.d("webView证书", error.toString())
                            // Only the four listed primary errors reach
                            // CertifiUtils.chkMySSLCNCert, which decides proceed or cancel; a null
                            // error or any other error type is cancelled.
                            if (error != null && (error.getPrimaryError() == SslError.SSL_UNTRUSTED || error.getPrimaryError() == SslError.SSL_EXPIRED || error.getPrimaryError() == SslError.SSL_DATE_INVALID || error.getPrimaryError() == SslError.SSL_INVALID)) {
                                if (CertifiUtils.chkMySSLCNCert(
                                        error.getCertificate()
                                    )
                                ) //传入当前的证书，即可判断是否需要自定议处理错误
                                {
                                    handler?.proceed()
                                } else {
                                    LogUtils.d("证书不通过")
                                    handler?.cancel()
                                }
                            } else {
                                handler?.cancel()
                            }
                        }
                    }

                    mWebView.webChromeClient = object : WebChromeClient() {
                        override fun onProgressChanged(view: WebView, newProgress: Int) {
                            super.onProgressChanged(view, newProgress)
                            findViewById<ProgressBar>(R.id.webView_progress_bar).progress =
                                newProgress
                            // Progress is also written at 100 before the bar is hidden, so it is
                            // full when a later page start shows it again.
                            if (newProgress == 100) {
                                findViewById<ProgressBar>(R.id.webView_progress_bar).visibility =
                                    View.GONE
                            }
                        }

                        override fun onGeolocationPermissionsShowPrompt(
                            origin: String?,
                            callback: GeolocationPermissions.Callback?
                        ) {
                            // Grants location only when BaseWebViewActivity.isAppHost accepts the
                            // origin, and asks the engine not to remember the answer.
                            callback?.invoke(origin, BaseWebViewActivity.isAppHost(origin), false);//注意个函数，第二个参数就是是否同意定位权限（只给应用自己的主机），第三个是是否希望内核记住
                            super.onGeolocationPermissionsShowPrompt(origin, callback)
                        }

                        override fun onShowFileChooser(
                            webView: WebView?,
                            filePathCallback: ValueCallback<Array<Uri>>?,
                            fileChooserParams: FileChooserParams?
                        ): Boolean {
                            // Keeps the callback for onActivityResult or dismissPop; returning
                            // true tells the WebView the app will call it later.
                            mUploadMessageAboveL = filePathCallback
                            mfileChooserParams = fileChooserParams
                            getJSPhotoNums()
                            this@WebkitActivity.showAtLocation(mWebView)
                            return true
                        }

                        override fun openFileChooser(
                            uploadMsg: ValueCallback<Uri>,
                            acceptType: String,
                            capture: String
                        ) {
                            // The single-Uri overloads store mUploadMessage instead, so the result
                            // path delivers one Uri rather than an array.
                            mUploadMessage = uploadMsg
                            getJSPhotoNums()
                            this@WebkitActivity.showAtLocation(mWebView)
                        }

                        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                            mUploadMessage = uploadMsg
                            getJSPhotoNums()
                            this@WebkitActivity.showAtLocation(mWebView)
                        }

                        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                            mUploadMessage = uploadMsg
                            getJSPhotoNums()
                            this@WebkitActivity.showAtLocation(mWebView)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })

    }

    private fun showTipDialog(handler: SslErrorHandler?) {
        TipslDialog.Builder(
            this@WebkitActivity
        )
            .setMessage("SSL证书错误，是否继续加载？")
            .setNegativeButton("取消") { dialog, which ->
                dialog?.dismiss()
                handler?.cancel()
            }
            .setPositiveButton("确定"
            ) { dialog, which ->
                dialog?.dismiss()
                handler?.proceed()
            }.create().show()
    }

    private fun getJSPhotoNums() {
    }

    override fun onStart() {
        super.onStart()
        // Reapplies the status-bar setup on every start, adding system-window fitting and keyboard
        // handling to what onInitView set.
        immersionBar.fitsSystemWindows(true).keyboardEnable(true)
            .statusBarDarkFont(true, 0.2f)
            .navigationBarWithKitkatEnable(false)
            .init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results arriving with no pending upload callback are ignored.
        if (mUploadMessage == null && mUploadMessageAboveL == null)
            return
        //取消后也必须回调
        if (resultCode != Activity.RESULT_OK) {
            mUploadMessageAboveL?.onReceiveValue(null)
            mUploadMessageAboveL = null
            mUploadMessage?.onReceiveValue(null)
            mUploadMessage = null
            return
        }
        var uri: Uri? = null
        // The gallery result carries file paths in the "select_result" string list.
        if (requestCode == Constants.REQUEST_CODE_PHOTO_GALLERY) {
            //相册
            val pathList =
                data!!.getStringArrayListExtra("select_result");
            getResultFromPhotoGallery(pathList)
        } else if (requestCode == Constants.REQUEST_CODE_PHOTO_CAREMA) {
            //拍照
            val realFilePath = FileUtil.getRealFilePathFromUri(this, Uri.fromFile(tempFile))
            // The camera photo is resolved from tempFile; uri stays null when no file exists at
            // the resolved path.
            if (hasFile(realFilePath)) {
                uri = Uri.fromFile(File(realFilePath))
            }
            // When both callbacks are set, the array callback is answered first and the single one
            // is left as it is.
            if (mUploadMessageAboveL != null) {
                mUploadMessageAboveL?.onReceiveValue(arrayOf(uri!!))
                mUploadMessageAboveL = null;

            } else if (mUploadMessage != null) {
                mUploadMessage?.onReceiveValue(uri)
                mUploadMessage = null
            }
        }
    }

    /**
     * True only when the path exists; any exception while checking counts as absent.
     */
    fun hasFile(path: String): Boolean {
        return try {
            val file = File(path);
            if (!file.exists()) return false;
            return true;
        } catch (e: Exception) {
            return false;
        };
    }

    /**
     * 给Js传递方法
     * @param pictureDegree 图片旋转角度
     */
    private fun pushToJs(pictureDegree: Int) {
        LogUtils.d("获取图片角度", pictureDegree)
        mWebView.loadUrl("javascript:getPhoto(${pictureDegree})")
    }

    /**
     * Every path becomes a file Uri; the array callback then receives all of them in one call,
     * e.g. three paths give an array of three.
     */
    private fun getResultFromPhotoGallery(mPathList: ArrayList<String>) {
        val imgList = ArrayList<Uri>()
        mPathList.forEach {
            val file = File(it)
            imgList.add(Uri.fromFile(file))
            if (mUploadMessage != null) {
                if (mUploadMessage != null) {
                    mUploadMessage?.onReceiveValue(
                        Uri.fromFile(File(it))
                    )
                }
            }
        }
        if (mUploadMessageAboveL != null) {
            if (imgList.size > 0 && mUploadMessageAboveL != null) {
                mUploadMessageAboveL?.onReceiveValue(imgList.toTypedArray())
            }
            // The array callback is cleared even when the list was empty and no value was sent.
            mUploadMessageAboveL = null
        } else if (mUploadMessage != null) {
            mUploadMessage = null
        }
    }

    //设置点击监听
    private fun initOnClick() {
        // The title-bar back button shares goBack with the hardware key, while Close finishes at
        // once regardless of page history.
        findViewById<ImageButton>(R.id.btn_left_back).setOnClickListener {
            goBack()
        }
        findViewById<TextView>(R.id.textClose).setOnClickListener {
            finish()
        }
    }

    /**
     * 获取界面传递的intent数据
     */
    private fun getIntentData() {
        var bestHomeTitle = intent.getStringExtra("title")
        // A missing or empty title leaves the layout's text until the page's own title arrives.
        if (StringUtil.isNotEmpty(bestHomeTitle)) {
            if (bestHomeTitle.length > 10) {
                bestHomeTitle =
                    bestHomeTitle?.substring(0, 10) + "..."
            }
            findViewById<TextView>(R.id.tv_title_text).text =
                bestHomeTitle
        }

        val url = intent.getStringExtra("url")
        // noTitle hides the whole title bar, including the back and close buttons.
        if (intent.getBooleanExtra("noTitle", false)) {
            findViewById<View>(R.id.layoutTitleH5).visibility = View.GONE
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed here, so the activity only closes through goBack's
        // finish.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun goBack() {
        // Order matters: an enlarged picture is closed first, then page history is walked, and
        // only then does the activity finish.
        if (mBigPictureStatus) {
            //处于大图状态
            closeBigPictureByJs()
        } else {
            if (::mWebView.isInitialized && mWebView.canGoBack())
                mWebView.goBack()
            else
                finish()
        }
    }

    /**
     * 关闭大图
     */
    private fun closeBigPictureByJs() {
        // Runs the page's closeBigPictureByJs function; mBigPictureStatus is not reset here and
        // changes only when the page reports its status again.
        mWebView.loadUrl("javascript:closeBigPictureByJs()")
    }

    override fun finish() {
        super.finish()
        // Removes the closing animation for every finish, including those from goBack and the
        // Close button.
        this.overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Destroys the WebView only if onNext created it, before the base class tears down the
        // activity.
        if (::mWebView.isInitialized) mWebView.destroy()
        super.onDestroy()
    }
}
