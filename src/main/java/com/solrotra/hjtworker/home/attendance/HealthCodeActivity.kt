/*
 * Hosts a web page inside BaseWebViewActivity with its own title bar and handles exit, special
 * URLs and keyboard dismissal. Leaving goes through goBack, which closes the activity outright on
 * some URLs and otherwise steps back through web history. A special URL with path
 * base/openScanCode starts a camera and storage permission check. That check either goes straight
 * to toScanActivity or asks for permission, and the answer returns through onPermissionSuccess or
 * onPermissionFail. onCreateWebView turns on page storage and caching and adds a touch listener
 * that hides the soft keyboard.
 */
package com.solrotra.hjtworker.home.attendance

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.android.framework.extension.toast
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity

class HealthCodeActivity : BaseWebViewActivity() {
    private var btnClose: ImageButton? = null
    private var btnRight: ImageButton? = null
    private var textTitle: TextView? = null
    private var textClose: TextView? = null

    override fun setTitleLayout() {
        // Inflated with a null parent and then added to layoutTitle; initTitleView must run after
        // mTitleView is set, because it looks up every view from it.
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        initTitleView()
    }

    /**
     * 初始化头部 View，实现返回按钮点击时的功能
     */
    private fun initTitleView() {
        // Three ids come from the gxbworker R class and btnRight from this module's R; any id
        // missing from the layout leaves its field null, and the ?. calls below then skip it.
        btnClose = mTitleView?.findViewById<ImageButton>(com.solrotra.gxbworker.R.id.btnClose)
        textClose = mTitleView?.findViewById<TextView>(com.solrotra.gxbworker.R.id.textClose)
        textTitle = mTitleView?.findViewById<TextView>(com.solrotra.gxbworker.R.id.textTitle)
        btnRight = mTitleView?.findViewById<ImageButton>(R.id.btnRight)
        textClose?.visibility = View.GONE
        textClose?.visibility = View.GONE
        btnRight?.visibility = View.GONE
        // 返回按钮
        btnClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goBack()
            }
        })
    }

    override fun setTitleText(title: String?) {
        textTitle?.text = title
    }

    override fun goBack() {
        // A null URL becomes "", matches neither check, and falls through to the history step.
        val url = mWebView.url ?: ""
        // Two checks are needed because "applyHealthCode" has a capital H and so does not contain
        // "healthCode"; both are substring matches anywhere in the URL.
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

    /**
     * 获取是否有相机权限
     */
    private fun getCameraPermission() {
        // Below API 23 permissions are granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions must be granted; if either is missing, both are requested.
            if (ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) { // 权限已经被授权
                toScanActivity()
            } else {
                // 权限6.0以下为被动不用授权，由安装时已授权，6.0以上需手动授权才行
                needPermission(
                    2, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
        } else {
            toScanActivity()
        }
    }

    private fun toScanActivity() {

    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        toast("获取相机权限失败，无法使用该功能，请到设置中分配相机权限")
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        toScanActivity()
    }

    override fun onDealWithSpecialUrl(uri: Uri) {
        val segments = uri.pathSegments
        // At least three segments are required even though only two are read: /base/openScanCode
        // is ignored, while /base/openScanCode/1 goes on.
        if (segments.size < 3) return
        when (segments[0]) {
            "base" -> {
                when (segments[1]) {
                    "openScanCode" -> {
                        // 打开扫码界面
                        getCameraPermission()
                    }
                }
            }
        }
    }

    override fun onCreateWebView() {
        mWebView.settings.domStorageEnabled = true
        val appCacheDir: String = applicationContext.cacheDir.absolutePath
        // 1024 * 1024 * 8 = 8,388,608 bytes; 8.toLong() makes the product a Long.
        mWebView.settings.setAppCacheMaxSize(1024 * 1024 * 8.toLong())
        mWebView.settings.setAppCachePath(appCacheDir)
        mWebView.settings.allowFileAccess = true
        mWebView.settings.setAppCacheEnabled(true)
        // When the finger lifts and the keyboard is up, the keyboard is hidden and focus moves to
        // content_layout, away from the page's input.
        mWebView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_UP -> {
                        // 是否显示输入法区域
                        if (isKeyboardShow()) {
                            hideSoftKeyBoard()
                            findViewById<FrameLayout>(R.id.content_layout).requestFocus()
                        }
                    }
                }
                // Returning false leaves the event to the WebView, so scrolling and taps still
                // work.
                return false
            }
        })
        mWebView.performClick()
    }

    /**
     * 是否显示软键盘
     * @return true 弹出了，否则反之
     */
    private fun isKeyboardShow(): Boolean {
        val imm =
            App.getApp().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // hideSoftInputFromWindow returns true only if it really hid a keyboard; the keyboard is
        // then shown again so the check leaves the screen unchanged.
        return if (imm.hideSoftInputFromWindow(
                mWebView.windowToken, 0
            )
        ) { //强制隐藏键盘
            imm.showSoftInput(mWebView, 0)
            true
        } else {
            false
        }
    }
}
