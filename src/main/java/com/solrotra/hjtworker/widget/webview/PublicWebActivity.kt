/*
 * Hosts app web pages in a WebView screen with a custom title bar, starting from the "url" extra.
 * onLoadNewUrl intercepts in-page navigation and opens each link in a new instance of this
 * activity; links ending in payrollList get a fixed URL and a "firsUrl" marker. goBack uses that
 * marker, held in mFirsUrl, to close the screen at its starting page, and sends some named pages
 * to custom handling. Event bus messages either push a phone number into the page at once or set a
 * flag that onResume turns into one refresh call. The companion toActivity builds the launch
 * intent and prefixes relative paths with the web host.
 */
package com.solrotra.hjtworker.widget.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.android.framework.extension.toActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.StringUtil
import com.gyf.barlibrary.BarHide

/**
 * 全局H5容器
 */
class PublicWebActivity : BaseWebViewActivity() {

    private val TAG = "PublicWebActivity"
    private var textTitle: TextView? = null
    private var btnClose: ImageButton? = null
    private var textClose: TextView? = null
    private var btnRight: ImageButton? = null
    /**
     * Set by REFRESH_LIST and cleared in onResume, so several events before the screen returns
     * cause a single refresh.
     */
    private var isUpdateList = false //刷新列表

    /**
     * Last path segment of the page this screen started on, taken from the "firsUrl" extra; while
     * empty, goBack skips its close checks.
     */
    private var mFirsUrl: String? = "" //最初的URL链接

    /**
     * A missing or empty "url" extra gives "".
     */
    override fun getUrl():String{
        var url=intent.getStringExtra("url")?:""
        return when{
            Checker.isNotEmpty(url)->{
                url
            } else->{
                ""
            }
        }
    }

    /**
     * URLs containing "isGame=1" get light status bar text, and all others, including a missing
     * URL, get dark text.
     */
    override fun statusBarDarkFont(): Boolean {
        val url = intent.getStringExtra("url")
        return if (Checker.isNotEmpty(url)) {
            //游戏模式，白色字体
            !url!!.contains("isGame=1")
        } else {
            true
        }
    }

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        this.findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        initTitleView()
        if (intent.hasExtra("firsUrl")){
            mFirsUrl = intent.getStringExtra("firsUrl")
        }

        val url = intent.getStringExtra("url")
        if (Checker.isNotEmpty(url)) {
            // In game mode the status bar becomes transparent and the navigation bar is hidden.
            if (url!!.contains("isGame=1")) {
                //游戏模式，白色字体
                immersionBar.statusBarColor(R.color.transparent)
                    .statusBarDarkFont(false, 0.2f)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .init()
            }
        }
    }

    private fun initTitleView() {

        btnClose = mTitleView?.findViewById<ImageButton>(com.solrotra.gxbworker.R.id.btnClose)
        textClose = mTitleView?.findViewById<TextView>(com.solrotra.gxbworker.R.id.textClose)
        textTitle = mTitleView?.findViewById<TextView>(com.solrotra.gxbworker.R.id.textTitle)
        btnRight = mTitleView?.findViewById<ImageButton>(R.id.btnRight)
        btnRight?.visibility = View.GONE

        // btnClose steps back through goBack, while textClose closes the screen directly.
        btnClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                goBack()
            }
        })
        textClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    override fun setTitleText(title: String?) {
        textTitle?.text = title
    }

    /**
     * Checks run in order: starting page, named pages, then history. For example, with mFirsUrl
     * "payrollList" and URL "host/payrollList?from=app&closePayrollList=true", the last segment is
     * "payrollList" because the query is excluded, so the screen finishes.
     */
    override fun goBack() {

        val mCurrentUrl = mWebView.url ?: ""
        val reUrl: String? = Uri.parse(mCurrentUrl).lastPathSegment

        LogUtils.d(TAG, "lastPathSegment = $reUrl    mFirsUrl = $mFirsUrl")
        if (StringUtil.isNotEmpty(mFirsUrl)) {
            if (mFirsUrl == reUrl) {
                //强制关闭页面
                finish()
                return
            }
            // Also finishes when the starting segment appears anywhere in the URL directly
            // followed by "?from=app", whatever the last segment is.
            if (mCurrentUrl.contains("$mFirsUrl?from=app")) {
                finish()
                return
            }
        }
        if (reUrl == "teamhome") {
            //团队页面
            mWebView.loadUrl(Constants.Cont.getWebHost() + "myTeam?from=app")
            // Dropping history stops a later back from returning to the page that was left.
            mWebView.clearHistory()
        } else if (reUrl == "logTime") {
            // For logTime and payrollDetail, back is handed to the page's appListener script
            // instead of navigating.
            mWebView.loadUrl("javascript:appListener()")
        } else if (reUrl == "payrollDetail") {
            mWebView.loadUrl("javascript:appListener()")
        } else if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun onCreateWebView() {
        mWebView.settings.domStorageEnabled = true
        mWebView.settings.setAppCacheMaxSize(1024 * 1024 * 8L)
        val appCachePath: String = applicationContext.cacheDir.absolutePath
        mWebView.settings.setAppCachePath(appCachePath)
        mWebView.settings.allowFileAccess = true
        mWebView.settings.setAppCacheEnabled(true)
    }

    /**
     * Always returns true, so the current WebView never loads the link itself and each click opens
     * a new screen with noTitle set.
     */
    override fun onLoadNewUrl(url: String): Boolean {
        val reUrl: String? = Uri.parse(url).lastPathSegment
        if ("payrollList" == reUrl?.trim()) {
            //工资单
            LogUtils.d(TAG, "工资单，重新打开界面")

            val intent = Intent()
            // A payrollList link gets a fixed URL plus firsUrl "payrollList", so back on that new
            // screen closes it.
            intent.putExtra("url", Constants.Cont.getWebHost() + "payrollList?from=app&closePayrollList=true")
            intent.putExtra("noTitle", true)
            intent.putExtra("firsUrl","payrollList")
            toActivity(PublicWebActivity::class.java, intent)
            return true
        }
        val intent = Intent()
        intent.putExtra("url", Constants.Cont.fixWebLink(url))
        intent.putExtra("noTitle", true)
        toActivity(PublicWebActivity::class.java, intent)
        return true
    }

    override fun onEventBusEvent(msg: MessageEvent): Boolean {
        when (msg.code) {
            EventCode.USER_INFO_UPDATE_MOBILE -> {
                LogUtils.e("----- setPhone = ${msg.data}")
                // The data is pasted inside a single-quoted JavaScript string argument.
                mWebView.loadUrl("javascript:setPhone('" + msg.data + "')")
                return true
            }
            EventCode.REFRESH_LIST -> {
                isUpdateList = true
                return true
            }
        }
        // Codes other than these two return false.
        return false
    }

    override fun onResume() {
        super.onResume()
        if (isUpdateList) {
            isUpdateList = false
            mWebView.loadUrl("javascript:refreshListEvent()")
        }
    }

    override fun enableEventBus(): Boolean {
        return true
    }

    companion object{
        /**
         * "myTeam?from=app" becomes web host + "myTeam?from=app", while any URL starting with
         * "http" is kept as it is. A null context starts nothing.
         */
        fun toActivity(context: Context?, url: String, title: String = "", noTitle: Boolean = true) {
            val intent = Intent()
            val mUrl = if (url.startsWith("http")) {
                url
            } else {
                Constants.Cont.getWebHost() + url
            }
            intent.putExtra("url", mUrl)
            intent.putExtra("title", title)
            intent.putExtra("noTitle", noTitle)
            context?.toActivity(PublicWebActivity::class.java, intent)
        }
    }
}
