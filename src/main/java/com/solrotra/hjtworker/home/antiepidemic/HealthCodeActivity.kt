/*
 * Health code web screen with the custom title bar; its page can open the native scanner through
 * the base/openScanCode route. On Android M and above, the camera and external-storage read
 * permissions are checked first. If either is missing, both are requested with request code 2, and
 * the onPermissionSuccess and onPermissionFail overrides then open ScanActivity or show a toast.
 * Back closes the screen from any page whose URL contains healthCode or applyHealthCode.
 * onCreateWebView turns on DOM storage and an application cache in the app's cache directory.
 */
package com.solrotra.hjtworker.home.antiepidemic

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity
import com.solrotra.hjtworker.home.scan.ScanActivity

/**健康码*/
class HealthCodeActivity : BaseWebViewActivity() {

    private var textTitle: TextView? = null
    private var textClose: TextView? = null
    private var btnRight: ImageButton? = null
    private var btnClose: ImageButton? = null

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        initTitleView()
    }

    private fun initTitleView() {

        btnClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.btnClose)
        textClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textClose)
        textTitle = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textTitle)
        btnRight = mTitleView?.findViewById(R.id.btnRight)

        textClose?.visibility = View.GONE
        textClose?.visibility = View.GONE
        btnRight?.visibility = View.GONE
        // Unlike the other title bars here, close goes through goBack, so it steps back through
        // web history except on the health code pages.
        btnClose?.setOnClickListener { goBack() }
    }

    override fun setTitleText(title: String?) {
        textTitle?.text = title
    }


    override fun goBack() {

        var url = mWebView.url ?: ""
        // contains is case-sensitive, so "applyHealthCode" does not match "healthCode" and needs
        // its own check.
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
     * 获取申请相机、读取内容权限
     */
    private fun getCameraPermission() {

        // Below M, permissions are granted at install, so the scanner opens without a runtime
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                // Both permissions are requested together even when only one is missing.
                needPermission(2, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

            } else {
                toScanActivity()
            }
        } else {
            toScanActivity()
        }
    }

    /**跳转到扫码界面*/
    private fun toScanActivity() {
        toActivity(ScanActivity::class.java)
    }

    /**
     * Neither permission callback checks requestCode, so any permission result routed here shows
     * this toast or, on success, opens the scanner.
     */
    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        toast("获取相机权限失败，无法使用该功能，请到设置中分配相机权限")
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        toScanActivity()
    }

    /**
     * 处理约定的内部路由
     *
     * @param uri
     */
    override fun onDealWithSpecialUrl(uri: Uri) {

        val path = uri.pathSegments

        // Routes need at least three segments; for example, "/base/openScanCode/x" passes and
        // "/base/openScanCode" is ignored.
        if (path.size < 3) {
            return
        }

        when (path[0]) {

            "base" -> {

                when (path[1]) {

                    "openScanCode" -> {

                        // 打开扫一扫
                        getCameraPermission()
                    }

                }
            }
        }
    }

    override fun onCreateWebView() {
        mWebView.settings.domStorageEnabled = true   //开启DOM缓存
        // 8 * 1024 * 1024 = 8388608 bytes, so the application cache is capped at 8 MB.
        mWebView.settings.setAppCacheMaxSize((8 * 1024 * 1024).toLong())
        val cacheDirPath =
            applicationContext.cacheDir.absolutePath //设置缓存路径
        mWebView.settings.setAppCachePath(cacheDirPath)
        // File access is enabled here together with the cache settings.
        mWebView.settings.allowFileAccess = true
        mWebView.settings.setAppCacheEnabled(true)  //开启缓存
    }
}
