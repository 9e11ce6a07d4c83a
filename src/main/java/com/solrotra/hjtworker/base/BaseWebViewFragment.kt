/*
 * Hosts a Tencent smtt WebView inside a fragment and turns navigations to the "bridge" scheme into
 * native actions. onInitView first puts the login token into the Authorization header map on an io
 * thread, then creates the WebView on the main thread and loads either the "url" argument or
 * whatever a subclass loads in onLoadWebUrl. dealWithSpecialUrl picks a handler group from the
 * first path segment and an action from the second, and results go back to the page as javascript:
 * URLs. File-chooser callbacks from the page are stored until the parent class's picker answers
 * them or dismissPop cancels them. Downloads stay inside the external storage root, and
 * screenshots need a MediaProjection consent result before any capture.
 */
package com.solrotra.hjtworker.base

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.android.framework.extension.toActivity
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.utils.PermissionRequest
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.about.LocalPdfFileActivity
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
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.FileUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.PhoneUtil
import com.solrotra.hjtworker.util.PictureUtil
import com.solrotra.hjtworker.util.ShareMultiImageToWeChatUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.dialog.ShareDialogView
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import com.solrotra.hjtworker.widget.webview.X5WebView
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

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URLEncoder

/**
 *内嵌 webView 的 fragment 的基类
 */
abstract class BaseWebViewFragment : BaseSelectImageFragment() {
	/**
	 * lateinit, and only assigned in createWebView once the token step has posted back, so
	 * loadUrl, goBack and every javascript: callback throw if they run earlier;
	 * isWebViewInitialized lets callers check first.
	 */
	protected lateinit var mWebView: X5WebView
	
	//加载 url 时附带的请求头
	val map: MutableMap<String, String> by lazy { LinkedHashMap<String, String>() }
	
	//文件下载目录
	val fileDownPath = Environment.getExternalStorageDirectory().absolutePath + File.separator
	
	/**
	 * Returning true from a subclass stops getJSPhotoNums from opening the picker popup, so the
	 * subclass must then answer the pending file-chooser callback itself or through dismissPop.
	 */
	open fun beforeShowAtLocation(): Boolean {
		return false
	}
	
	//布局标题布局
	abstract fun setTitleLayout()
	
	//对应的 头部 view
	protected var mTitleView: View? = null
	
	//布局标题
	abstract fun setTitleText(title: String)
	
	//新的url加载前判断
	open fun onLoadNewUrl(url: String): Boolean {
		// The default false means a "webview/open" bridge URL is parsed but not loaded; a subclass
		// returns true to load it in this same WebView with cookies and headers.
		return false
	}
	
	//未传入 url 时加载起始地址
	open fun onLoadWebUrl() {
	}
	
	/**
	 * Runs after both clients are installed but before the first URL loads, so settings or JS
	 * interfaces added here are in place for the first page.
	 */
	open fun onWebViewCreated() {
	}
	
	/**
	 * Called for every bridge URL with at least three path segments, before the built-in dispatch,
	 * and it cannot cancel that dispatch.
	 */
	open fun onDealWithSpecialUrl(uri: Uri) {
	}
	
	/**
	 * Gets each finished page's URL, after the title is updated, and only when onPageFinished
	 * received a non-null WebView.
	 */
	open fun onLoadFinished(url: String?) {}

	/**
	 * Answers whichever chooser callback is pending with null, which tells the page that nothing
	 * was chosen; clearing the fields keeps a stale callback from being answered a second time.
	 */
	override fun dismissPop() {
		uploadMessageAboveL?.onReceiveValue(null)
		uploadMessageAboveL = null

		uploadMessage?.onReceiveValue(null)
		uploadMessage = null
	}
	
	
	override fun setLayoutId(): Int {
		return R.layout.fragment_base_webview
	}
	
	override fun onShow() {
		super.onShow()
		getImmersionBar().statusBarColor(R.color.white).statusBarDarkFont(true, 0.2F).init()
	}
	
	override fun onStart() {
		super.onStart()
		getImmersionBar().keyboardEnable(true).statusBarDarkFont(true, 0.2F).navigationBarWithKitkatEnable(false).init()
	}
	
	/**
	 * Pending callback from the single-Uri openFileChooser path; the array form below comes from
	 * onShowFileChooser, and only one of them is set by each request.
	 */
	private var uploadMessage: ValueCallback<Uri>? = null

	private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

	private var mfileChooserParams: WebChromeClient.FileChooserParams? = null


	/**
	 * Title and arguments are read at once, but the WebView is only built in onNext after the
	 * token has been written into map, so the first loadUrl already carries the Authorization
	 * header. If the token step fails, the empty onError means no WebView is created.
	 */
	override fun onInitView(rootView: View) {
		getImmersionBar().statusBarColor(R.color.white).statusBarDarkFont(true, 0.2F).init()
		setTitleLayout()
		getIntentData()
		activity?.window?.setFormat(PixelFormat.TRANSLUCENT)
		activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The emitted empty string is only a signal to go on; its value is ignored and onComplete
		// is never triggered.
		Observable.create(ObservableOnSubscribe<String> {
			map["Authorization"] = LoginUtil.getToken()
			it.onNext("")
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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

	/**
	 * Titles longer than ten characters are cut to their first ten plus "...", so a 14-character
	 * title shows as 13 characters. Needs non-null arguments; a true "noTitle" hides layoutTitle.
	 */
	protected fun getIntentData() {
		if (arguments!!.containsKey("title")) {
			var title = arguments!!.getCharSequence("title")!!.toString()
			if (StringUtil.isNotEmpty(title)) {
				if (title.length > 10) {
					title = title.subSequence(0, 10).toString() + "..."
				}
				setTitleText(title)
			}
		}
		if (arguments!!.containsKey("noTitle")) {
			if (arguments!!.getBoolean("noTitle") == true) {
				requireView().findViewById<View>(R.id.layoutTitle).setVisibility(View.GONE)
			}
		}
	}


	private fun createWebView() {
		CookieSyncManager.createInstance(activity)
		// Built in code and inserted at index 0 of content_layout, so it is drawn behind any
		// children already in that layout.
		mWebView = X5WebView(context)
		mWebView.setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
		requireView().findViewById<FrameLayout>(R.id.content_layout).addView(mWebView, 0)
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		// The app cache is on, but LOAD_NO_CACHE makes every load go to the network instead of
		// reading cached copies.
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.getSettings().setBlockNetworkImage(false);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// MIXED_CONTENT_NEVER_ALLOW stops https pages from loading http subresources.
			mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW)
		}
		mWebView.setWebViewClient(object : WebViewClient() {

			override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
				super.onPageStarted(view, url, favicon)
				requireView().findViewById<ProgressBar>(R.id.webView_progress_bar)
					.setVisibility(View.VISIBLE)
			}

			override fun onPageFinished(view: WebView?, url: String?) {
				super.onPageFinished(view, url)
				// With a null view, the title is not updated and onLoadFinished is skipped.
				if (view != null) {
					var title = view.title
					if (title.length > 10) {
						title = title.subSequence(0, 10).toString() + "..."
					}
					setTitleText(title)
					onLoadFinished(url)
				}
			}

			// Checks run in order: bridge URLs, then the WeChat pay scheme, then intent URIs
			// containing platformapi/startapp; anything else falls through to the default
			// handling.
			override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
				LogUtils.w("shouldOverrideUrlLoading 1 url -> " + request.url)
				val uri = request.url
				val url = uri.toString()
				if (uri != null && "bridge" == uri.scheme) {
					return dealWithSpecialUrl(uri)
				}

				if (url.toLowerCase().startsWith("weixin://wap/pay")) {
					try {
						val intent = Intent()
						intent.action = Intent.ACTION_VIEW
						intent.data = uri
						startActivity(intent)

					} catch (e: Exception) {
						toast("未检测到微信")
					}
					// true is returned even when no app handled the intent, so the WebView never
					// tries to load these schemes as pages.
					return true
				}

				if (url.toLowerCase().contains("platformapi/startapp")) {
					try {
						// parseUri turns an intent: URI into an Intent; adding BROWSABLE and
						// clearing the component and selector means only activities that accept
						// browsable links can be started, not a component named in the URL.
						val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null)
						startActivity(intent);
					} catch (e: Exception) {
						toast("未检测到支付宝")

					}
					return true

				}

				return super.shouldOverrideUrlLoading(view, request)
			}


			// The older String overload handles only the bridge scheme; the payment schemes are
			// handled only by the request-based overload above.
			override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
				LogUtils.w("shouldOverrideUrlLoading 2 url -> " + url)
				val uri = Uri.parse(url)
				return if ("bridge" != uri.scheme) {
					super.shouldOverrideUrlLoading(view, url)

				} else dealWithSpecialUrl(uri)
			}

			override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, sslError: SslError?) {
				super.onReceivedSslError(view, handler, sslError)
				//证书校验失败时不继续加载
				handler?.cancel()
			}

			override fun onReceivedError(webView: WebView?, webResourceRequest: WebResourceRequest?, webResourceError: WebResourceError?) {
				super.onReceivedError(webView, webResourceRequest, webResourceError)
				LogUtils.e("onReceivedError  " + webResourceError)
			}
		})
		mWebView.setWebChromeClient(object : WebChromeClient() {

			// The bar is made visible in onPageStarted and hidden again once progress reaches 100.
			override fun onProgressChanged(webView: WebView, newProgress: Int) {
				super.onProgressChanged(webView, newProgress)
				requireView().findViewById<ProgressBar>(R.id.webView_progress_bar).setProgress(newProgress)
				if (newProgress == 100) {
					requireView().findViewById<ProgressBar>(R.id.webView_progress_bar).setVisibility(View.GONE);
				}

			}

			override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
				// Location is granted only when isAppHost accepts the origin, and the false retain
				// flag means the check runs again at every prompt.
				callback?.invoke(origin, BaseWebViewActivity.isAppHost(origin), false)
				super.onGeolocationPermissionsShowPrompt(origin, callback)
			}

			// Returning true tells the WebView that filePathCallback will be answered later,
			// either from the picker or by dismissPop.
			override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
				uploadMessageAboveL = filePathCallback
				mfileChooserParams = fileChooserParams
				getJSPhotoNums()
				return true
			}

			override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
				uploadMessage = uploadMsg
				getJSPhotoNums()
			}

		})
		onWebViewCreated()
		// An explicit "url" argument takes priority; otherwise the subclass decides what to load.
		if (arguments!!.containsKey("url")) {
			val url = arguments!!.getCharSequence("url")!!.toString()
			LogUtils.i("webView 加载地址 -> ", url)
			loadUrl(url)
		} else {
			onLoadWebUrl()
		}
	}
	
	/**
	 * Cookies are written before the request, so the first request for the page already carries
	 * them along with the headers in map.
	 */
	fun loadUrl(url: String) {
		syncCookie(url)
		mWebView.loadUrl(url, map)
	}
	
	//设置 cookie 用于webview 登录
	fun syncCookie(url: String) {
		//登录信息只写给应用自己的主机
		if (!BaseWebViewActivity.isAppHost(url)) return

		// For app hosts: all session cookies are dropped, a JSESSIONID cookie holding the JSON
		// from getCommonHeader is written, and then the domain and path entries; the final flush
		// or sync persists them before the page is requested.
		val cookieManager = CookieManager.getInstance()

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeSessionCookies(null)
			cookieManager.flush()
		} else {
			cookieManager.removeSessionCookie()
			CookieSyncManager.getInstance().sync()
		}

		// The cookie value is the whole JSON object, for example
		// JSESSIONID={"p1":...,"Authorization":...}.
		val cookieString = String.format("JSESSIONID=%s", getCommonHeader())

		cookieManager.setCookie(url, cookieString)

		cookieManager.setCookie(url, "Domain=.zyb.com")
		cookieManager.setCookie(url, "Path=/");

		var newCookie = cookieManager.getCookie(url)
		LogUtils.d("cookies -> $newCookie")

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync()
		} else {
			CookieManager.getInstance().flush()
		}

	}

	private fun getCommonHeader(): String {
		// A HashMap, so the key order in the JSON is not fixed; the token here comes from
		// LoginUtil.TOKEN, not from getToken as in onInitView.
		val headerSet = HashMap<String, String>()
		headerSet["p1"] = Build.MODEL;// 手机型号
		headerSet["p2"] = Build.VERSION.RELEASE;// 系统版本
		headerSet["p3"] = "Android"//系统平台
		headerSet["p4"] = AppUtil.getVersionName(App.app)//软件版本号
		headerSet["p5"] = PhoneUtil.getNetworkCountryCode(App.app)//国家码
		headerSet["p6"] = PhoneUtil.getAppChannel(App.app)//渠道号

		headerSet["p7"] = PhoneUtil.getResolution(App.app)//分辨率

		headerSet["p8"] = PhoneUtil.getIMEI(App.app);// 客户端识别码
		headerSet["Authorization"] = LoginUtil.TOKEN;// token
		return Gson().toJson(headerSet)

	}


	//处理特殊的url
	private fun dealWithSpecialUrl(uri: Uri): Boolean {
		val segments = uri.pathSegments
		if (segments == null || segments.size < 3) {
			return true

		}
		//特殊处理-有特殊需要的话,自己可去重写 onDealWithSpecialUrl
		onDealWithSpecialUrl(uri);
		// The first segment picks the handler group and the second picks the action inside it;
		// unknown values do nothing.
		when (segments[0]) {
			"base" -> {
				webViewJsBase(uri)
			}
			"native" -> {
				webViewJsNative(uri)
			}
			"system" -> {//调用相关系统的功能
				webViewJsSystem(uri)
			}
			"weixin" -> {
				openWeixin()
			}
			"webview" -> {
				//webView 相关操作
				when (segments[1]) {
					"open" -> {
						//解析出新地址,由子类决定是否在当前 webView 中加载
						val newUrl = webViewJsOpen(uri)
						// Both branches return true; the subclass only decides whether the new
						// address is loaded here.
						if (onLoadNewUrl(newUrl)) {
							loadUrl(newUrl);
							return true

						}
						return true

					}
					"close" -> {
						//关闭 webview
						activity?.finish()
						return true
					}
					"goBackList", "goBack" -> {
						// goBack pops WebView history or finishes the activity, and then falls
						// through to the final return true.
						goBack()
					}


				}

			}


			"dialog" -> {
				// Shares the url and title query parameters, as the native shareUrl action does.
				ShareDialogView(requireContext()).shareUrl(uri.getQueryParameter("url"), uri.getQueryParameter("title"))
			}
		}
		return true
	}
	
	
	//打开微信
	private fun openWeixin() {
		// The launch intent is only used for its component; if WeChat is missing it is null, the
		// !! throws, and the catch shows the toast.
		try {
			val mainIntent = Intent(Intent.ACTION_MAIN)
			val launchIntent = activity!!.packageManager
				.getLaunchIntentForPackage("com.tencent.mm")
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
			mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			mainIntent.component = launchIntent!!.component
			startActivity(mainIntent)
		} catch (e: Exception) {
			toast("打开微信失败，请检查是否安装微信")
		}

	}
	
	
	//调用原生功能 控制
	private fun webViewJsNative(uri: Uri) {
		// segments[1] names the action, and every argument is read from query parameters.
		val segments = uri.pathSegments
		when (segments[1]) {
			"shareUrl" -> {//分享链接
				val url = uri.getQueryParameter("url")
				val title = uri.getQueryParameter("title")
				ShareDialogView(requireContext()).shareUrl(url, title)
			}
			"shareFile" -> {//下载文件并分享
				val url = uri.getQueryParameter("url")
				val fileName = uri.getQueryParameter("filename")

				downFile(url, fileName, true)
			}
			"playVideo" -> {//视频播放
				val url = uri.getQueryParameter("url")
				if (Checker.isNotEmpty(url)) {
					val intent = Intent()
					intent.putExtra("url", url);
					toActivity(PublicVideoPlayActivity::class.java, intent)
				}
			}
			"inviteJoinTeam" -> {//分享班组链接
				val intent = Intent()
				intent.putExtra("teamId", uri.getQueryParameter("teamId"))
				toActivity(InviteJoinTeamActivity::class.java, intent)
			}
			"openFile" -> {//打开本地pdf
				val url = uri.getQueryParameter("url")
				if (Checker.isNotEmpty(url)) {
					// The name comes from the URL, and the success callback opens
					// LocalPdfFileActivity with the local path instead of going through readFile.
					var fileName = FileUtil.getFileName(url!!)
					downFile(url, fileName, false) {
						var intent = Intent()
						intent.putExtra("filePath", it)
						toActivity(LocalPdfFileActivity::class.java, intent)
					}
				} else {
					toast("获取文件地址失败")
				}

			}
			"openWeixin" -> {//打开微信
				// Starts a fixed launcher activity by explicit component; if the app is absent,
				// starting it throws and the toast is shown.
				try {
					val intent = Intent(Intent.ACTION_MAIN)
					val component = ComponentName("com.tencent.mm",
						"com.tencent.mm.ui.LauncherUI")
					intent.addCategory(Intent.CATEGORY_LAUNCHER)
					intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
					intent.component = component
					startActivity(intent)
				} catch (e: Exception) {
					toast("检查到您手机没有安装微信，请安装后使用该功能")
				}

			}

		}
	}
	
	/**
	 * Only "call" and "screenshot" are handled; a call needs a non-empty tel parameter.
	 */
	private fun webViewJsSystem(uri: Uri) {
		val segments = uri.pathSegments
		when (segments[1]) {
			"call" -> {
				val phone = uri.getQueryParameter("tel")
				if (StringUtil.isEmpty(phone)) {
					toast("手机号不正确")
				} else {
					CallPhoneUtil().call(context, phone)
				}
			}
			"screenshot" -> {//截屏功能
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					captureScreen(activity)
				} else {
					toast("版本过低,无法截屏")
				}
			}
		}
	}
	
	//新界面地址获取 地址  从地址参数获取新地址
	private fun webViewJsOpen(uri: Uri): String {
		val query = uri.schemeSpecificPart
		val querys = query.split("pageInit?url=")

		var targetUrl = querys[querys.size - 1]
		if (!targetUrl.endsWith("from=app")) {
			if (targetUrl!!.contains("?") && !targetUrl.contains("from=app")) {
				targetUrl = targetUrl + "&from=app"

			} else {
				targetUrl = targetUrl + "?from=app"
			}
		}
		return targetUrl
	}
	
	
	//基本功能功能
	private fun webViewJsBase(uri: Uri) {
		var segments = uri.pathSegments
		when (segments[1]) {
			//打开我的班组页面
			"openTeamRegister" -> {
				val intent = Intent()
				// Opens a fresh PublicWebActivity for the team page, with its title bar hidden.
				intent.putExtra("url", Constants.Cont.webHost + "myTeam?from=app")
				intent.putExtra("noTitle", true)
				intent.putExtra("firsUrl", "myTeam")
				toActivity(PublicWebActivity::class.java, intent)
			}
		//获取图片的数量
			"getRemainImgNum" -> {
				val num = uri.getQueryParameter("num")

				if (StringUtil.isEmpty(num)) {
					return
				} else {
					try {
						// An empty num returns silently; a non-numeric one shows the toast and
						// leaves mMaxSelectCount unchanged for the picker.
						mMaxSelectCount = num.toInt()
					} catch (e: Exception) {
						toast("获取图片数量失败！")
					}
				}
			}
		//获取用户信息
			"getAppUserInfo" -> {
				// The JSON is URL-encoded so that quotes and apostrophes cannot break the
				// single-quoted JS string, and then ':' and ',' are turned back: {"n":"a b"}
				// becomes %7B%22n%22:%22a+b%22%7D.
				val userInfo = Gson().toJson(LoginUtil.getUserInfo())
				var str = URLEncoder.encode(userInfo, "utf-8")
				str = str.replace("%3A", ":")
				str = str.replace("%2C", ",")
				mWebView.loadUrl("javascript:callBackUserInfo('" + str + "')")
			}
			//返回负责人信息 名字 和 手机号码
			"getHeadManInfo" -> {
				// With no user info, the page gets no callback at all.
				if (LoginUtil.getUserInfo() == null) {
					return
				}
				LogUtils.e("-----返回用户名字和手机号--------  " + LoginUtil.getUserInfo()!!.phone)
				mWebView.loadUrl("javascript:callBackHeadManInfo('" + LoginUtil.getUserInfo()!!.name + "','" + LoginUtil.getUserInfo()!!.phone + "')")
			}
			"close", "jumpRoot" -> {//关闭当前页面
				activity?.finish();
			}
			"openAtteDetailPage" -> {//打开考勤记录详情页
				val atteDay = uri.getQueryParameter("atteDay")
				val projectId = uri.getQueryParameter("projectId")
				val intent = Intent()
				intent.putExtra("atteDay", atteDay)
				intent.putExtra("projectId", projectId)
				toActivity(GjtAttendanceRecordActivity::class.java, intent)
			}
			"goBackList" -> {
				goBack()
			}
			//绑定手机号码
			"bingIphoneVC" -> {
				//如果没有手机号就去绑定
				if (!Constants.Cont.CHECK_FACE_SERVICE) {
					var userInfo = LoginUtil.getUserInfo()
					if (StringUtil.isEmpty(userInfo?.phone)) {
						//跳转到绑定手机
						toActivity(BindMobileActivity::class.java)
						return
					}
				}
				//跳转到比对的页面
				toActivity(CheckSafeActivity::class.java)
			}
			"getAppLocationCity" -> {
				//当前定位城市名
				LogUtils.e("地址", Constants.CURR_LOCATION_CITY)
				mWebView.loadUrl("javascript:getAppLocationCity('${Constants.CURR_LOCATION_CITY}')")
			}
			"getAppLocationCityDistrict" -> {
				//当前定位城市和区县
				val cityStr = Constants.CURR_LOCATION_CITY + "," + Constants.CURR_LOCATION_DISTRICT
				mWebView.loadUrl("javascript:getAppLocationCityDistrict('$cityStr')")
			}
			"relogin" -> {
				// 重新登录的时候
				LoginUtil.loginOut()
			}
			"helpServe" -> {
				// 帮助与反馈
				toActivity(HelpAndFeedBackActivity::class.java)
			}
			"openScanCamera" -> {
				// With the face service off, the page gets a fixed literal token at once, with no
				// permission request and no face check.
				if (!Constants.Cont.CHECK_FACE_SERVICE){
					mWebView.loadUrl("javascript:getScanToken('1234')")
					return
				}
				//获取相机和文件管理权限
				requestCameraAndStorage{
					//权限获取成功
					if (it == 1) {
						toFaceCheck()
					}
				}
			}
		}
	}
	
	
	//获取相机和文件存储权限
	private fun requestCameraAndStorage(permissionFailToast: String = "获取相机权限失败", callback: ((result: Int) -> Unit)? = null) {
		// The callback gets 1 on grant and 0 on denial; below Marshmallow, permissions are granted
		// at install, so it gets 1 at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermission(object : PermissionRequest.PermissionRequestListener {
				//失败权限是提示
				override fun onDenied() {
					toast(permissionFailToast)
					callback?.invoke(0)
				}

				//权限成功
				override fun onGranted() {
					callback?.invoke(1)
				}

			}, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
			)
		} else {
			callback?.invoke(1)
		}
	}
	
	
	//跳转人脸识别
	private fun toFaceCheck() {
		val intent = Intent()
		intent.putExtra("type", "1007")

		// Only a result code equal to ACTIVITY_RESULT_FACE_RCYQ reaches the page; if data is null,
		// the template inserts the text "null" as the token.
		toActivityForResult(FaceSwitchUtil.faceType, intent) { resultCode, data ->
			if (resultCode == Constants.Cont.ACTIVITY_RESULT_FACE_RCYQ) {
				var script = "javascript:getScanToken('${data?.getStringExtra("faceToken")}')"
				LogUtils.d(script)
				mWebView.loadUrl(script)
			}
		}

	}
	
	//父类中的可重写的方法
	open fun goBack() {
		// Moves back through WebView history first, and finishes the host activity only when there
		// is none.
		if (mWebView.canGoBack()) {
			mWebView.goBack()
		} else {
			activity?.finish()
		}
	}

	fun isWebViewInitialized(): Boolean {//判断webview是否初始化
		return ::mWebView.isInitialized
	}


	/**
	 * When the keyboard is showing, a back press only hides it; the next press then navigates
	 * back.
	 */
	fun beforeGoback() {
		LogUtils.e("关闭软键盘")
		if (AppUtil.isSoftShowing(activity)) {
			getBaseActivity().hideSoftKeyBoard()
		} else {
			getBaseActivity().hideSoftKeyBoard()
			goBack()

		}
	}

	/**
	 * Screen size and density are taken in captureScreen before the consent screen and read again
	 * in dealScreenShot after it.
	 */
	var mWidth = 0;
	var mHeight = 0;
	var mImageReader: ImageReader? = null;
	var projectionManager: MediaProjectionManager? = null;
	var mScreenDensity: Int? = null;
	var outMetric: DisplayMetrics? = null;

	//开始进行截屏
	private fun captureScreen(context: Activity?) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

			// createScreenCaptureIntent starts the system consent screen, and its result data is
			// what getMediaProjection needs later.
			projectionManager = context?.getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager;
			val windowManager = context!!.windowManager
			val defaultDisplay = windowManager.defaultDisplay
			mWidth = defaultDisplay.width
			mHeight = defaultDisplay.height

			outMetric = DisplayMetrics();

			defaultDisplay.getMetrics(outMetric)
			mScreenDensity = outMetric!!.densityDpi
			val captureIntent = projectionManager!!.createScreenCaptureIntent()
			val intent = Intent(captureIntent)
			// A null data ends the flow without any capture.
			toActivityForResult(intent) { code, data ->
				if (data == null) return@toActivityForResult
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					dealScreenShot(data)
				}
			}

		}


	}

	//开始处理截屏
	private fun dealScreenShot(data: Intent) {
		// The toast appears before the capture itself, which only happens after the delay below.
		toast("已截图成功，图片地址在根目录中")

		// Two-image RGBA_8888 buffer of display size, whose surface receives the mirrored frames.
		mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
		val mediaProjection = projectionManager!!.getMediaProjection(Activity.RESULT_OK, data);
		//Android 14 起要先注册回调才能创建虚拟屏
		mediaProjection.registerCallback(object : MediaProjection.Callback() {}, null)
		val virtualDisplay = mediaProjection.createVirtualDisplay("mediaprojection", mWidth, mHeight, mScreenDensity!!, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
			mImageReader!!.surface, null, null);
		//        延迟300ms执行
		Handler().postDelayed({
			// The 300 ms delay gives the virtual display time to render a frame before the latest
			// image is read.
			val img = mImageReader!!.acquireLatestImage();
			var bitmap = PictureUtil.imageTOBitmap(img, mWidth, mHeight)
			//截到图后停止投屏并释放虚拟屏和 ImageReader（img 已在 imageTOBitmap 中关闭）
			virtualDisplay.release()
			mediaProjection.stop()
			mImageReader!!.close()
			var file = PictureUtil.saveBitmap(bitmap, "screenShotBanzhu");
			// The saved file is announced to the gallery so it shows up in the album.
			PictureUtil.updateAlbum(context, file)
		}, 300)

	}


	/**
	 * Opens the parent's picker anchored on the WebView unless a subclass intercepts it; the photo
	 * limit comes from mMaxSelectCount, set by getRemainImgNum.
	 */
	private fun getJSPhotoNums() {
		if (beforeShowAtLocation()) {
			return
		}
		showAtLocation(mWebView)

	}


	//下载文件 并打开文件
	private fun downFile(url: String, fileName: String, isShare: Boolean = false, onSuccess: ((loadPath: String)-> Unit)? = null) {
		// The name is joined onto the storage root and checked before any download, so a name such
		// as "../x" is refused with the error toast.
		var loadPath = fileDownPath + fileName
		if (!isInsideDownloadDir(loadPath)) {
			toast("下载出错请再试一次")
			return
		}
		showLoadingDialog()
		// Set up again on each call, before the task is created.
		FileDownloader.setup(context)
		FileDownloader.getImpl().create(url)
			.setPath(loadPath)
			.setForceReDownload(true)//强制重新下载
			.setListener(object : FileDownloadListener() {
				// Fired when the same download is already running; only the dialog is dismissed.
				override fun warn(task: BaseDownloadTask?) {
					dismissLoadingDialog()
					LogUtils.d("已存在相同下载")
				}

				override fun completed(task: BaseDownloadTask?) {
					dismissLoadingDialog()
					LogUtils.d("下载完成")
					// A given onSuccess replaces readFile, so isShare has no effect for callers
					// that pass a callback.
					if (onSuccess!= null){
						onSuccess?.invoke(loadPath)
					}else{
						readFile(loadPath, isShare)
					}
				}

				override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
					LogUtils.d("等待")
				}

				override fun error(task: BaseDownloadTask?, e: Throwable?) {
					dismissLoadingDialog()
					toast("下载出错请再试一次")
				}

				override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
					LogUtils.d("下载进度回调")
				}

				override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
					LogUtils.d("暂停")
				}

			})
			.start()
	}
	
	//判断文件路径是否位于下载目录内
	private fun isInsideDownloadDir(path: String): Boolean {
		// canonicalPath resolves ".." and symlinks on both sides. With base /b, the path /b/../x
		// becomes /x and is rejected, and requiring base plus a separator stops a sibling such as
		// /bc from matching.
		return try {
			val base = File(fileDownPath).canonicalPath
			val target = File(path).canonicalPath
			target.startsWith(base + File.separator)
		} catch (e: Exception) {
			false
		}
	}
	
	//打开文件
	private fun readFile(path: String, share: Boolean) {
		// Shares the file to a WeChat friend when share is true; otherwise only reports where the
		// file was saved.
		if (share) { //分享文件到微信
			var file = File(path)
			ShareMultiImageToWeChatUtil.shareWechatFriend(context, file)
			
		} else {
			toast("文件下载成功，保存地址为 $path", 1)
		}
	}

}
