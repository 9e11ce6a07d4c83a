/*
 * Hosts an X5WebView in a base activity that subclasses finish with their own title bar, and turns
 * page navigation to bridge: URLs into native actions. onInitView reads the login token on an io
 * thread into map, then builds and configures the web view on the main thread and loads the
 * intent's url or defers to onLoadWebUrl. dealWithSpecialUrl routes each call by its first path
 * segment to webViewJsBase, webViewJsSystem, webViewJsNative or page opening, and answers go back
 * to the page by loading javascript: URLs. onActivityResult feeds face-check tokens,
 * screen-capture consent and picked photos back, and open hooks let subclasses intercept loading,
 * events and bridge calls.
 */
package com.solrotra.hjtworker.base

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat

import com.android.framework.extension.toActivity
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.about.LocalPdfFileActivity
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.home.attendance.GjtAttendanceRecordActivity
import com.solrotra.hjtworker.home.help.HelpAndFeedBackActivity
import com.solrotra.hjtworker.home.team.InviteJoinTeamActivity
import com.solrotra.hjtworker.home.voice.PublicVideoPlayActivity
import com.solrotra.hjtworker.setting.bindmobile.BindMobileActivity
import com.solrotra.hjtworker.setting.bindmobile.CheckSafeActivity
import com.solrotra.hjtworker.util.AppUtil
import com.solrotra.hjtworker.util.CallPhoneUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.FileUtil
import com.solrotra.hjtworker.util.GlideImageLoadUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.PhoneUtil
import com.solrotra.hjtworker.util.PictureUtil
import com.solrotra.hjtworker.util.ShareMultiImageToWeChatUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.util.WxUtil
import com.solrotra.hjtworker.widget.dialog.ShareDialogView
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import com.solrotra.hjtworker.widget.webview.X5WebView
import com.solrotra.hjtworker.App
import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.UMShareAPI

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

abstract class BaseWebViewActivity : BaseSelectImgActivity() {

    /**
     * Assigned only in createWebView, which runs after the asynchronous token read, so onKeyDown
     * and onDestroy check ::mWebView.isInitialized before touching it.
     */
    protected lateinit var mWebView: X5WebView
    @JvmField protected var mTitleView: View? = null
    var mBigPictureStatus: Boolean = false
    /**
     * Root of external storage with a trailing separator; downFile appends the file name to it and
     * isInsideDownPath rejects any result that resolves outside it.
     */
    val fileDownPath = Environment.getExternalStorageDirectory().absolutePath + File.separator

    override fun setLayoutId(): Int {
        return R.layout.activity_base_webview
    }

    /**
     * Called from onInitView before getIntentData, so the subclass has its title views ready
     * before setTitleText is first called with the intent title.
     */
    abstract fun setTitleLayout()

    /**
     * Receives titles already cut to 10 characters plus "...", both from the "title" extra and
     * from the loaded page's own title in onPageFinished.
     */
    abstract fun setTitleText(title: String?)

    /**
     * Runs on both show and hide, so the page's getUIKeyboardHeight function is told the current
     * height each time the keyboard state changes.
     */
    override fun onKeyboardStateChanged(show: Boolean, keyboardHeight: Int) {
        super.onKeyboardStateChanged(show, keyboardHeight)
        if (show) {
            println("onKeyboardStateChanged 键盘显示 高度 -> $keyboardHeight")
        } else {
            println("onKeyboardStateChanged 键盘隐藏 高度 -> $keyboardHeight")
        }
        mWebView.loadUrl("javascript:getUIKeyboardHeight('$keyboardHeight')")
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        setSwipeBackEnable(false)
        // Status bar is made white, and statusBarDarkFont() decides the icon colour; onStart
        // applies the same choice again.
        immersionBar.statusBarColor(R.color.white).statusBarDarkFont(statusBarDarkFont(), 0.2f).init()
        setTitleLayout()

        getIntentData()
        initOnClick()
        if (enableEventBus()) {
            registerEventBus()
        }
        window.setFormat(PixelFormat.TRANSLUCENT)

        // ADJUST_RESIZE shrinks the window, and with it the web view, when the keyboard opens;
        // STATE_HIDDEN keeps the keyboard closed when the screen first appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // The token is read off the main thread before the web view is created
        Observable.create(ObservableOnSubscribe<String> {
            // Stored under "Authorization" in map, which loadUrl passes as extra headers for
            // webportal pages; since createWebView runs from onNext, the header is set before the
            // first load.
            map["Authorization"] = LoginUtil.getToken()
            // The emitted empty string only signals that the token is ready; no onComplete is
            // emitted.
            it.onNext("")
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: String) {
                // observeOn(mainThread) makes this run on the UI thread, as creating and adding a
                // view requires.
                createWebView()
            }
        })
    }

    /**
     * Builds the web view, applies settings and clients, calls the onCreateWebView hook, and only
     * then loads the first URL, so hooks see a fully configured view.
     */
    private fun createWebView() {
        // The sync manager must exist before syncCookie calls CookieSyncManager.getInstance() on
        // pre-Lollipop devices.
        CookieSyncManager.createInstance(this)

        mWebView = X5WebView(this)
        mWebView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Index 0 puts the web view beneath any other children of content_layout.
        findViewById<FrameLayout>(R.id.content_layout).addView(mWebView, 0)

        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        mWebView.settings.domStorageEnabled = true
        mWebView.settings.setAppCacheEnabled(true)
        // App cache is enabled but LOAD_NO_CACHE makes every load go to the network.
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }

        mWebView.settings.blockNetworkImage = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources on https pages.
            mWebView.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                // Shown on each page start and hidden again by onProgressChanged when progress
                // reaches 100.
                findViewById<ProgressBar>(R.id.webView_progress_bar).visibility = View.VISIBLE
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                webView?.let {
                    // A page titled "Attendance record" (17 characters) becomes "Attendance..."
                    // before reaching setTitleText.
                    var title = it.title
                    if (title.length > 10) {
                        title = "${title.substring(0, 10)}..."
                    }
                    setTitleText(title)
                    // Only reached when webView is non-null, so subclasses never get
                    // onLoadFinished for a null view.
                    onLoadFinished(url)
                }

            }

            // bridge: URLs go to dealWithSpecialUrl, weixin pay and weixin-scheme links to an
            // external ACTION_VIEW intent, and platformapi/startapp links to a parsed intent: URI;
            // returning true keeps the web view itself from loading any of them.
            override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
                LogUtils.d("shouldOverrideUrlLoading 1 url -> ${request.url}")
                val url = request.url
                val urlString = url.toString()
                if (url != null && "bridge" == url.scheme) {
                    return dealWithSpecialUrl(url)
                } else if (urlString.toLowerCase().startsWith("weixin://wap/pay") || url.scheme == "weixin") {
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = url
                        startActivity(intent)
                    } catch (e: Exception) {
                        // Shown when no installed app accepts the intent and startActivity throws.
                        toast("未检测到微信")
                    }

                    return true
                } else if (urlString.toLowerCase().contains("platformapi/startapp")) {
                    try {
                        // Adding CATEGORY_BROWSABLE and clearing component and selector means the
                        // page cannot name an explicit target; only activities accepting browsable
                        // intents can receive it.
                        val intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        startActivity(intent)
                    } catch (e: Exception) {
                        toast("未检测到支付宝")
                    }

                    return true
                }

                return super.shouldOverrideUrlLoading(webView, request)
            }

            // String overload used by engines that call the older callback; only bridge: URLs are
            // handled here, so the weixin and startapp branches exist only in the request
            // overload.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                LogUtils.d("shouldOverrideUrlLoading 2 url -> $url")
                val uri = Uri.parse(url)
                return if ("bridge" == uri.scheme) {
                    dealWithSpecialUrl(uri)
                } else {
                    super.shouldOverrideUrlLoading(webView, url)
                }
            }

            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
                // Any certificate error cancels the load instead of proceeding.
                sslErrorHandler?.cancel()
            }

            override fun onReceivedError(webView: WebView?, webResourceRequest: WebResourceRequest?, webResourceError: WebResourceError?) {
                super.onReceivedError(webView, webResourceRequest, webResourceError)
                // Errors are only logged; no error page or retry is shown.
                LogUtils.e("onReceivedError  $webResourceError")
            }
        }

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                findViewById<ProgressBar>(R.id.webView_progress_bar).progress = newProgress
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.webView_progress_bar).visibility = View.GONE
                }
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
                // Geolocation is granted only to origins whose host passes isAppHost; retain is
                // false, so the decision is not remembered and the prompt recurs.
                callback?.invoke(origin, isAppHost(origin), false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                // Keeps the callback and chooser params for onActivityResult or dismissPop to
                // answer; returning true tells the web view the app will answer the callback
                // itself.
                setUploadMessageAboveL(filePathCallback)
                mFileChooserParams = fileChooserParams

                getJSPhotoNums()
                return true
            }

            // Older single-file entry point; its callback takes one Uri instead of an array.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                setUploadMessage(uploadMsg)
                getJSPhotoNums()
            }
        }
        onCreateWebView()
        // A MaxSelectCount extra sets the picker limit before the page loads; the page can change
        // it later via getRemainImgNum.
        if (intent.hasExtra("MaxSelectCount")) {
            setMaxSelectCount(intent.getIntExtra("MaxSelectCount", 0))
        }
        // An intent "url" is loaded directly; without one, the subclass supplies the page through
        // onLoadWebUrl.
        if (intent.hasExtra("url")) {
            val urlWeb = intent.getStringExtra("url")
            LogUtils.i("webView 加载地址 -> ", urlWeb)
            loadUrl(urlWeb)
        } else {
            onLoadWebUrl()
        }
    }

    private fun initOnClick() {}

    /**
     * Applies the same 10-character truncation as onPageFinished; an empty title leaves the title
     * untouched, and noTitle=true hides the whole layoutTitle frame.
     */
    protected fun getIntentData() {
        if (intent.hasExtra("title")) {
            var title = intent.getStringExtra("title")
            if (StringUtil.isNotEmpty(title)) {
                if (title.length > 10) {
                    title = "${title.substring(0, 10)}..."
                }
                setTitleText(title)
            }
        }
        if (intent.getBooleanExtra("noTitle", false)) {
            findViewById<FrameLayout>(R.id.layoutTitle).visibility = View.GONE
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed: it walks web history through goBack, or finishes if
            // the web view was never created.
            if (::mWebView.isInitialized) goBack() else finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // Re-applied on every onStart with keyboardEnable so status-bar fitting and keyboard
        // handling are restored after returning to the screen.
        immersionBar.fitsSystemWindows(true)
                .keyboardEnable(true).statusBarDarkFont(
                statusBarDarkFont(),
                0.2f
        )
                .navigationBarWithKitkatEnable(false).init()
    }

    override fun finish() {
        super.finish()
        // Zero animations remove the exit transition for every finish path.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        if (::mWebView.isInitialized) {
            // Clears the cache and destroys the view only when createWebView has already run.
            mWebView.clearCache(true)
            mWebView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Builds the target path from fileDownPath, checks it stays inside that folder, then downloads
     * with forced re-download so an existing file is overwritten; on completion the path goes to
     * onSuccess if given, else to readFile.
     */
    private fun downFile(url: String?, fileName: String, isShare: Boolean = false, onSuccess: ((String) -> Unit)? = null) {
        val path = "$fileDownPath$fileName"
        // A filename such as "../x" canonicalises outside the storage root and is refused with the
        // same toast used for download errors.
        if (!isInsideDownPath(path)) {
            toast("下载出错请再试一次")
            return
        }
        showLoadingDialog()
        // setup is called on each download, so FileDownloader is ready even if nothing else
        // initialised it.
        FileDownloader.setup(this)
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setForceReDownload(true)
                .setListener(object : FileDownloadListener() {
                    // warn fires when an identical task is already running; only the dialog is
                    // closed and nothing is delivered.
                    override fun warn(task: BaseDownloadTask?) {
                        dismissLoadingDialog()
                        LogUtils.d("已存在相同下载")
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        dismissLoadingDialog()
                        toast("下载出错请再试一次")
                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        LogUtils.d("等待")
                    }

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        LogUtils.d("下载进度回调")
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        dismissLoadingDialog()
                        LogUtils.d("下载完成")
                        if (onSuccess != null) {
                            onSuccess.invoke(path)
                        } else {
                            readFile(path, isShare)
                        }
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        LogUtils.d("暂停")
                    }
                }).start()
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first; the base always ends in one
     * separator, so with root "/storage/emulated/0/" a sibling "/storage/emulated/0other/f" does
     * not match. Any exception returns false.
     */
    private fun isInsideDownPath(path: String): Boolean {
        return try {
            val base = File(fileDownPath).canonicalFile.path.trimEnd(File.separatorChar) + File.separator
            File(path).canonicalFile.path.startsWith(base)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * With share set, the file is handed to ShareMultiImageToWeChatUtil; otherwise the user only
     * sees a toast with the saved path.
     */
    private fun readFile(path: String, share: Boolean) {
        if (share) {
            val file = File(path)
            ShareMultiImageToWeChatUtil.shareWechatFriend(this, file)
        } else {
            toast("文件下载成功，保存地址为 $path", 1)
        }
    }

    /**
     * Answers any pending chooser callback with null and clears it, so the web view is not left
     * waiting on an unanswered chooser.
     */
    override fun dismissPop() {
        if (getUploadMessageAboveL() != null) {
            getUploadMessageAboveL()!!.onReceiveValue(null)
            setUploadMessageAboveL(null)
        }
        if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(null)
            uploadMessage = null
        }
    }

    private fun getJSPhotoNums() {
        // A subclass returning true from beforeShowAtLocation suppresses the picker.
        if (beforeShowAtLocation()) {
            return
        }
        showAtLocation(mWebView)
    }

    /**
     * Any exception while checking counts as no file.
     */
    private fun hasFile(filePath: String): Boolean {
        try {
            return File(filePath).exists()
        } catch (ex: Exception) {
            return false
        }

    }

    // Handles bridge://host/<group>/<action>/... calls coming from the page
    private fun dealWithSpecialUrl(uri: Uri) : Boolean{
        val segments = uri.pathSegments
        if (segments.size < 3) {
            return true
        }
        // The hook sees every well-formed call before built-in handling and cannot stop it.
        onDealWithSpecialUrl(uri)
        // webview/close and webview/goBackList act directly; any other webview action opens the
        // URL built by webViewJsOpen unless onLoadNewUrl returns true.
        when(segments[0]) {
            "webview" -> {
                when(segments[1]) {
                    "close" -> {
                        finish()
                        return true
                    }
                    "goBackList" -> {
                        goBack()
                        return true
                    }
                }
                val newUrl = webViewJsOpen(uri)
                if (!onLoadNewUrl(newUrl)) {
                    loadUrl(newUrl)
                }
                return true
            }
            "base" -> webViewJsBase(uri)
            "system" -> webViewJsSystem(uri)
            "native" -> webViewJsNative(uri)
            "dialog" -> ShareDialogView(this).shareUrl(uri.getQueryParameter("url"), uri.getQueryParameter("title"))
            "weixin" -> openWeixin()
        }

        // Always true, so bridge URLs are never loaded as pages; unknown groups are silently
        // ignored.
        return true
    }

    private fun openWeixin() {
        try {
            // getLaunchIntentForPackage returns null when the package is absent, so the !! below
            // throws and lands in the catch, showing the toast.
            val launchIntent = packageManager.getLaunchIntentForPackage("com.tencent.mm")
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = launchIntent!!.component
            startActivity(intent)
        } catch (e: Exception) {
            toast("打开微信失败，请检查是否安装微信")
        }
    }

    private fun webViewJsSystem(uri: Uri) {
        // Unknown system actions are ignored; "call" needs a non-empty tel parameter.
        when(uri.pathSegments[1]) {
            "call" -> {
                val telephone = uri.getQueryParameter("tel")
                if (StringUtil.isEmpty(telephone)) {
                    toast("手机号不正确")
                } else {
                    CallPhoneUtil().call(this, telephone)
                }
            }
            "screenshot" -> {
                // MediaProjection exists only from Lollipop on, so older devices get a toast
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    captureScreen(this)
                } else {
                    toast("版本过低,无法截屏")
                }
            }
        }
    }

    private fun webViewJsNative(uri: Uri) {
        when (uri.pathSegments[1]) {
            "openWeixin" -> {
                try {
                    // Targets the launcher activity by explicit component; if the package or
                    // activity is missing, startActivity throws and the catch shows a toast.
                    val component = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.component = component
                    startActivity(intent)
                } catch (e: Exception) {
                    toast("检查到您手机没有安装微信，请安装后使用该功能")
                }
            }
            "openFile" -> {
                val fileUrl = uri.getQueryParameter("url")

                if (Checker.isNotEmpty(fileUrl)) {
                    // The check is case-insensitive, so a URL ending in ".PDF" is also downloaded
                    // and shown in LocalPdfFileActivity; other files are passed through
                    // GlideImageLoadUtil.getUrl and opened by ACTION_VIEW.
                    if (fileUrl!!.toLowerCase().endsWith(".pdf")) {
                        val fileName = FileUtil.getFileName(fileUrl)
                        downFile(fileUrl, fileName) {
                            val intent = Intent()
                            intent.putExtra("filePath", it)
                            intent.putExtra("titleText", "文件详情")
                            toActivity(LocalPdfFileActivity::class.java, intent)
                        }
                    } else {
                        val url = Uri.parse(GlideImageLoadUtil.instance.getUrl(fileUrl))
                        val intent = Intent(Intent.ACTION_VIEW, url)
                        startActivity(intent)
                    }
                } else {
                    toast("获取文件地址失败")
                }
            }
            "openMiniApp" -> {
                WxUtil.openMiniProgram(this, uri)
            }
            "shareFile" -> {
                val url = uri.getQueryParameter("url")
                var fileName = uri.getQueryParameter("filename")
                // A missing or empty filename falls back to "temp"; the file is shared by readFile
                // once downloaded.
                if (Checker.isEmpty(fileName)) {
                    fileName = "temp"
                }
                downFile(url, fileName, true)
            }
            "shareUrl" -> {
                val fileUrl = uri.getQueryParameter("url")
                val title = uri.getQueryParameter("title")
                ShareDialogView(this).shareUrl(fileUrl, title)
            }
            "photoViewer" -> {
                // imgList is a JSON array string, for example ["a.jpg","b.jpg"] gives a list of 2
                // passed to ViewPagerPhotoActivity; an empty array shows a toast instead.
                val jarray = JSONArray(uri.getQueryParameter("imgList"))
                val list = ArrayList<String>()
                for (k in 0 until jarray.length()) {
                    list.add(jarray.getString(k))
                }

                if (list.isNotEmpty()) {
                    val intent = Intent()
                    intent.putStringArrayListExtra("imgList", list)
                    toActivity(ViewPagerPhotoActivity::class.java, intent)
                } else {
                    toast("图片数量为0")
                }
            }
            "inviteJoinTeam" -> {
                val intent = Intent()
                intent.putExtra("teamId", uri.getQueryParameter("teamId"))
                toActivity(InviteJoinTeamActivity::class.java, intent)
            }
            "playVideo" -> {
                val url = uri.getQueryParameter("url")
                // An empty url is ignored without feedback.
                if (Checker.isNotEmpty(url)) {
                    val intent = Intent()
                    intent.putExtra("url", url)
                    toActivity(PublicVideoPlayActivity::class.java, intent)
                }
            }

        }
    }

    /**
     * 获取人脸识别权限
     */
    private fun getCameraPermission() {
        // Needs both CAMERA and READ_EXTERNAL_STORAGE; request code 212 ties the request to
        // onPermissionSuccess and onPermissionFail. Below M, permissions are granted at install,
        // so the check goes straight to toFaceCheck.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needPermission(212, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                toFaceCheck()
            }
        } else {
            toFaceCheck()
        }

    }

    // 有权限
    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)

        // Only code 212 is handled here; other codes are left to the superclass.
        if (requestCode == 212) {
            toFaceCheck()
        }
    }

    // 无权限
    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)

        if (requestCode == 212) {
            toast("需要相机权限才能使用该功能")
        }
    }

    private fun toFaceCheck() {
        val intent = Intent()
        intent.putExtra("type", "1007")
        // The face screen is chosen by FaceSwitchUtil.getFaceType(); its token returns through
        // dealWebViewResult, matched by resultCode ACTIVITY_RESULT_FACE_RCYQ rather than the
        // request code.
        toActivityForResult(Constants.Cont.ACTIVITY_REUQEST, FaceSwitchUtil.getFaceType(), intent)
    }

    /**
     * Delivered only when enableEventBus() returned true at init; priority 100 makes this
     * subscriber run before lower-priority main-thread subscribers.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        // A subclass returning true from onEventBusEvent takes over the event, so the JUMP_ME_ROOT
        // finish below is skipped.
        if (onEventBusEvent(msg)) {
            return
        }
        when (msg.code) {
            EventCode.JUMP_ME_ROOT -> finish()
        }
    }

    private fun webViewJsBase(uri: Uri) {
        val segments: List<String> = uri.pathSegments
        when (segments[1]) {
            "jumpRoot" -> finish()
            "goBackList" -> goBack()
            "openAtteDetailPage" -> {
                val atteDay = uri.getQueryParameter("atteDay")
                val projectId = uri.getQueryParameter("projectId")
                val intent = Intent()
                intent.putExtra("atteDay", atteDay)
                intent.putExtra("projectId", projectId)
                toActivity(GjtAttendanceRecordActivity::class.java, intent)
            }
            "openCreateTeam" -> {}
            "openTeamRegister" -> {
                val intent = Intent()
                intent.putExtra("url", Constants.Cont.getWebHost() + "myTeam?from=app")
                intent.putExtra("noTitle", true)
                intent.putExtra("firsUrl", "myTeam")
                // When PublicWebActivity returns, cookies for this page's url are written again.
                toActivityForResult(PublicWebActivity::class.java, intent) { _, _ ->
                    syncCookie(getUrl())
                }
            }
            "close" -> finish()
            "getRemainImgNum" -> {
                val maxNum = uri.getQueryParameter("num")
                // num=3&singleSelect=1 gives max 3 and single select; missing parameters default
                // to 9 and multi-select.
                val max = if (maxNum != null) Integer.parseInt(maxNum) else 9

                val singleSelect = uri.getQueryParameter("singleSelect")
                val single = if (singleSelect != null) Integer.parseInt(singleSelect) else 0

                mMaxSelectCount = max
                mSingleSelect = single == 1
            }
            "refreshList" -> EventBus.getDefault().post(MessageEvent(EventCode.REFRESH_LIST, "", ""))
            "jumpMeRoot" -> {
                // Any subscribed web activity, this one included when enableEventBus() is true,
                // finishes on JUMP_ME_ROOT.
                EventBus.getDefault().post(MessageEvent(EventCode.JUMP_ME_ROOT, "跳转到我的界面", null))
            }
            "getAppLocationCityDistrict" -> {
                // Passed to the page as one "city,district" string.
                val location = Constants.CURR_LOCATION_CITY + "," + Constants.CURR_LOCATION_DISTRICT
                mWebView.loadUrl("javascript:getAppLocationCityDistrict('$location')")
            }
            "getAppLocationCity" -> {
                LogUtils.e("地址",Constants.CURR_LOCATION_CITY)
                mWebView.loadUrl("javascript:getAppLocationCity('${Constants.CURR_LOCATION_CITY}')")
            }
            "bingIphoneVC" -> {
                if (!Constants.Cont.CHECK_FACE_SERVICE) { // 是否打开人脸识别功能
                    // With the face service off, users without a phone number must bind one first;
                    // otherwise they go to CheckSafeActivity.
                    val userInfo = LoginUtil.getUserInfo()
                    if (StringUtil.isEmpty(userInfo?.phone)) {
                        toActivity(BindMobileActivity::class.java)
                        return
                    }
                }
                toActivity(CheckSafeActivity::class.java)
            }
            "relogin" -> LoginUtil.loginOut()
            "helpServe" -> { //跳转到帮助与反馈界面
                toActivity(HelpAndFeedBackActivity::class.java)
            }
            "getAppUserInfo" -> { // 获取当前用户的信息
                val userInfo = Gson().toJson(LoginUtil.getUserInfo())
                // URLEncoder also encodes quotes and apostrophes, so the JSON cannot break the
                // single-quoted JavaScript literal; ':' and ',' are then restored, so {"name":"A
                // b"} becomes %7B%22name%22:%22A+b%22%7D.
                var encodedUserInfo = URLEncoder.encode(userInfo,"utf-8")
                encodedUserInfo=encodedUserInfo.replace("%3A",":").replace("%2C",",")
                mWebView.loadUrl("javascript:callBackUserInfo('$encodedUserInfo')")
            }
            "getHeadManInfo" -> {
                // With no logged-in user the page gets no callback at all.
                if (LoginUtil.getUserInfo() == null) {
                    return
                }
                LogUtils.e("-----返回用户名字和手机号--------  ${LoginUtil.getUserInfo()!!.phone}")
                mWebView.loadUrl("javascript:callBackHeadManInfo('${LoginUtil.getUserInfo()!!.name}','${LoginUtil.getUserInfo()!!.phone}')")
            }
            "getMemberId" ->  {
                // Missing member info reaches the page as an empty string.
                val memberId = LoginUtil.memberInfo?.memberId ?: ""
                mWebView.loadUrl("javascript:getMemberId('$memberId')")
            }
            "openScanCamera" -> {
                if (!Constants.Cont.CHECK_FACE_SERVICE) { // 人脸识别是否打开
                    // With the face service off, the page receives the literal token in this call
                    // without any camera use; otherwise the permission check leads to the face
                    // screen.
                    mWebView.loadUrl("javascript:getScanToken('1234')")
                } else {
                    getCameraPermission()
                }
            }
            "openNativeView" -> { // 跳转到原生界面
                val intent = Intent()
                // 页面参数作为界面的extra（如 id）
                uri.queryParameterNames.forEach { intent.putExtra(it, uri.getQueryParameter(it)) }
                // The "android" parameter holds the class name and fragment=1 picks the fragment
                // path; every query parameter, these two included, is copied as a string extra.
                val className = uri.getQueryParameter("android")
                val isFragment = uri.getQueryParameter("fragment") ?: "0"

                // 只打开本应用自己的界面或 fragment，找不到的类名不处理
                if (Checker.isNotEmpty(className) && className!!.startsWith(App::class.java.`package`!!.name + ".")) {
                    // An unknown class name returns from webViewJsBase without any feedback.
                    val clazz = try { Class.forName(className) } catch (e: ClassNotFoundException) { return }

                    if (isFragment == "1") {
                        // newInstance needs a no-argument constructor; classes that are not
                        // MyBaseFragment are ignored.
                        val baseFragment = if (MyBaseFragment::class.java.isAssignableFrom(clazz)) clazz.newInstance() as MyBaseFragment else null
                        if (baseFragment != null) {
                            FragmentActivity.toFragmentActivity(this@BaseWebViewActivity, baseFragment)
                        }
                    } else if (Activity::class.java.isAssignableFrom(clazz)) {
                        toActivity(clazz, intent)
                    }

                }
            }
        }
    }

    /**
     * Takes the text after the last "pageInit?url=" in the scheme-specific part, or the whole part
     * if absent, and makes sure it carries from=app; "…/pageInit?url=page?id=1" becomes
     * "page?id=1&from=app", and "page" becomes "page?from=app".
     */
    private fun webViewJsOpen(uri: Uri): String {
        val key = "pageInit?url="
        val schemeSpecificPart = uri.schemeSpecificPart
        val parts = schemeSpecificPart.split(key)
        var newUrl = "${parts[parts.size-1]}"
        if (!newUrl.endsWith("from=app")) {
            val withArgs = newUrl.contains("?")
            val hasFrom= newUrl.contains("from=app")
            if (!hasFrom && withArgs) {
                newUrl += "&from=app"
            } else {
                newUrl += "?from=app"
            }
        }
        return newUrl
    }

    /**
     * Open so subclasses can change back behaviour; used by the back key and both goBackList
     * bridge calls.
     */
    open fun goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    open fun onCreateWebView() {}

    /**
     * Returns the intent url passed through fixWebLink, or an empty string; used to re-sync
     * cookies after the team register page closes.
     */
    open fun getUrl(): String {
        if(intent.hasExtra("url")){
            return Constants.Cont.fixWebLink(intent.getStringExtra("url"))
        }else return ""
    }

    private fun loadUrl(url: String) {
        // Cookies are written before loading so the first request already carries them; only URLs
        // containing "webportal" also get the Authorization header from map.
        syncCookie(url)
        if (url.contains("webportal")) {
            mWebView.loadUrl(url, map)
        } else {
            mWebView.loadUrl(url)
        }
    }

    open fun onLoadWebUrl() {}

    fun syncCookie(url: String) {
        // 登录信息只写给应用自己的主机
        if (!isAppHost(url)) return
        // Session cookies are removed first so a stale JSESSIONID from an earlier login is not
        // kept.
        val cookieManager = CookieManager.getInstance()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null)
            cookieManager.flush()
        } else {
            cookieManager.removeSessionCookie()
            CookieSyncManager.getInstance().sync()
        }

        // The cookie value is the JSON from getCommonHeader, so device data and the token travel
        // as JSESSIONID.
        val cookie = String.format("JSESSIONID=%s", getCommonHeader())
        cookieManager.setCookie(url, cookie)
        cookieManager.setCookie(url, "Domain=.sitehost.example")
        cookieManager.setCookie(url, "Path=/")

        // Persists the new cookies to storage with the API that matches the OS level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            CookieManager.getInstance().flush()
        }
    }

    private fun getCommonHeader(): String {
        // Keys p1 to p8 carry model, OS release, platform name, app version, country code,
        // channel, resolution and IMEI, plus the token, serialised by Gson into one JSON object.
        val headerMap = HashMap<String, String>()
        headerMap["p1"] = android.os.Build.MODEL
        headerMap["p2"] = android.os.Build.VERSION.RELEASE
        headerMap["p3"] = "Android"
        headerMap["p4"] = AppUtil.getVersionName(App.app)
        headerMap["p5"] = PhoneUtil.getNetworkCountryCode(App.app)
        headerMap["p6"] = PhoneUtil.getAppChannel(App.app)
        headerMap["p7"] = PhoneUtil.getResolution(App.app)
        headerMap["p8"] = PhoneUtil.getIMEI(App.app)
        headerMap["Authorization"] = LoginUtil.TOKEN
        return Gson().toJson(headerMap)
    }

    /**
     * Screenshot state: captureScreen fills size, manager and density, and dealScreenShot reads
     * them after the user grants capture.
     */
    var mWidth: Int = 0
    var mHeight: Int = 0
    var mImageReader: ImageReader? = null
    var projectionManager: MediaProjectionManager? = null
    var outMetric: DisplayMetrics? = null
    var mScreenDensity: Int? = null
    /**
     * Filled on the io thread in onInitView and read in loadUrl for webportal pages.
     */
    val map: MutableMap<String, String> by lazy { mutableMapOf<String, String>() }

    /**
     * Records screen size and density, then starts the system consent screen; the result comes
     * back through onActivityResult to dealWebViewResult and dealScreenShot.
     */
    fun captureScreen(context: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionManager = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            val windowManager = context.windowManager
            val defaultDisplay = windowManager.defaultDisplay
            mWidth = defaultDisplay.width
            mHeight = defaultDisplay.height
            outMetric = DisplayMetrics()
            defaultDisplay.getMetrics(outMetric)
            mScreenDensity = outMetric!!.densityDpi
            val captureIntent = projectionManager!!.createScreenCaptureIntent()
            context.startActivityForResult(Intent(captureIntent), ConstantsActivity.Cont.REUQEST_SCREEN_SHOT)
        }
    }

    private fun dealScreenShot(data: Intent) {
        // The toast shows before the frame is captured and saved.
        toast("已截图成功，图片地址在根目录中")
        // Reader sized to the recorded screen, holding up to 2 RGBA frames.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2)
        val mediaProjection = projectionManager!!.getMediaProjection(RESULT_OK, data)
        // Android 14 起要先注册回调才能创建虚拟屏
        mediaProjection!!.registerCallback(object : MediaProjection.Callback() {}, null)
        // AUTO_MIRROR mirrors the default display onto the reader's surface.
        val virtualDisplay = mediaProjection!!.createVirtualDisplay("mediaprojection", mWidth, mHeight, mScreenDensity!!, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mImageReader!!.surface, null, null)

        // Give the virtual display time to render a frame before grabbing it
        Handler().postDelayed(object : Runnable {
            override fun run() {
                val image = mImageReader!!.acquireLatestImage()
                val bitmap = PictureUtil.imageTOBitmap(image, mWidth, mHeight)
                // 截到图后停止投屏并释放虚拟屏和 ImageReader（image 已在 imageTOBitmap 中关闭）
                virtualDisplay.release()
                mediaProjection.stop()
                mImageReader!!.close()
                // The bitmap is saved under that name and then registered with the media album.
                val file = PictureUtil.saveBitmap(bitmap, "screenShotBanzhu")
                PictureUtil.updateAlbum(this@BaseWebViewActivity, file)
            }
        }, 300)

    }

    private fun dealWebViewResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Matched on resultCode, not requestCode, so any screen returning
        // ACTIVITY_RESULT_FACE_RCYQ delivers faceToken to the page's getScanToken.
        if (resultCode == Constants.Cont.ACTIVITY_RESULT_FACE_RCYQ) {
            val faceToken = data?.getStringExtra("faceToken")
            val script = "javascript:getScanToken('$faceToken')"
            LogUtils.d(script)
            mWebView.loadUrl(script)
        }

        // Screenshot results are matched on the request code set in captureScreen and need
        // non-null data.
        if (requestCode == ConstantsActivity.Cont.REUQEST_SCREEN_SHOT && data != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                dealScreenShot(data)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Share and web-result handling run on every result, before the file-chooser checks below.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        dealWebViewResult(requestCode, resultCode, data)

        // With no chooser waiting, nothing else needs to happen.
        if (uploadMessage == null && getUploadMessageAboveL() == null) {
            return
        }
        // Cancelled or failed picks answer the waiting callback with null, so the web view can
        // open the chooser again.
        if (resultCode != Activity.RESULT_OK) {
            if (getUploadMessageAboveL() != null) {
                getUploadMessageAboveL()!!.onReceiveValue(null)
                setUploadMessageAboveL(null)
            }

            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            return
        }

        var results: Array<Uri>? = null

        val result: Uri?
        if (requestCode == Constants.REQUEST_CODE_PHOTO_GALLERY) {
            val uris = data!!.getStringArrayListExtra("select_result")
            onActivityResultAboveL(uris)
        } else if (requestCode == Constants.REQUEST_CODE_PHOTO_CAREMA) {
            // Camera results come from tempFile; if the resolved path has no file, the result is
            // null.
            val fileUri = Uri.fromFile(tempFile)
            val filePath = FileUtil.getRealFilePathFromUri(this, fileUri)

            if (hasFile(filePath)) {
                result = Uri.fromFile(File(filePath))
            } else {
                result = null
            }
            if (getUploadMessageAboveL() != null) {
                results = arrayOf<Uri>(result!!)
                getUploadMessageAboveL()!!.onReceiveValue(results)
                setUploadMessageAboveL(null)
            } else if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }

    /**
     * Returning true suppresses the photo picker for page file inputs.
     */
    open fun beforeShowAtLocation(): Boolean {
        return false
    }

    /**
     * Read in both onInitView and onStart to choose dark or light status-bar icons.
     */
    open fun statusBarDarkFont(): Boolean {
        return true
    }

    /**
     * Called after each page finishes loading, with the URL that finished.
     */
    open fun onLoadFinished(url: String?) {

    }

    /**
     * Read once in onInitView; only then is the activity registered for MessageEvent.
     */
    open fun enableEventBus(): Boolean {
        return false
    }

    /**
     * Returning true stops the default handling in event().
     */
    open fun onEventBusEvent(msg: MessageEvent): Boolean {
        return false
    }

    /**
     * Returning true keeps a webview bridge call from loading its URL here.
     */
    open fun onLoadNewUrl(url: String) : Boolean{
        return false
    }
    /**
     * Sees every bridge call that has at least three path segments.
     */
    open fun onDealWithSpecialUrl(uri: Uri) {}

    companion object {
        /** 地址是否在应用自己的接口或 H5 主机上 */
        @JvmStatic
        fun isAppHost(url: String?): Boolean {
            // Null URLs or URLs without a host return false; hosts are compared ignoring letter
            // case against BASE_HOST, BASE_HOST_NEW and the web host.
            val host = Uri.parse(url ?: return false).host ?: return false
            return listOf(Constants.Cont.BASE_HOST, Constants.Cont.BASE_HOST_NEW, Constants.Cont.getWebHost()).any { host.equals(Uri.parse(it).host, true) }
        }
    }
}
