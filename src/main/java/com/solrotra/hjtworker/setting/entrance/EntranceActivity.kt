/*
 * Shows a web page inside a custom title bar, steers the back button by the current URL, and
 * starts a location lookup when no city is cached. setTitleLayout inflates the title, wires its
 * buttons through initTitleView, and calls getLocationPermission only if
 * Constants.CURR_LOCATION_CITY is empty. A granted permission leads to getLocationCity. A denial
 * leads to a dialog that can open the app's settings page with request code 10004.
 * onActivityResult then runs the permission check again, so the cycle repeats until the user
 * grants or cancels.
 */
package com.solrotra.hjtworker.setting.entrance

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.BDLocationUtils
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.dialog.NormalDialog

import org.greenrobot.eventbus.EventBus

class EntranceActivity : BaseWebViewActivity() {

    /**
     * Found in initTitleView from mTitleView; the ?. calls are needed because findViewById can
     * return null.
     */
    private var btnClose: ImageButton? = null
    private var textClose: TextView? = null
    private var textTitle: TextView? = null
    private var btnRight: ImageButton? = null

    /**
     * Built on the first permission failure and kept for reuse, so repeated failures show one
     * dialog rather than stacking new ones.
     */
    private var mLocationDialog: NormalDialog? = null


    /**
     * The title view must be attached to layoutTitle before initTitleView, which looks up the
     * buttons inside mTitleView.
     */
    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        initTitleView()
        if (StringUtil.isEmpty(Constants.CURR_LOCATION_CITY)) {
            getLocationPermission()
        }
    }

    private fun initTitleView() {
        // These three ids come from the gxbworker R class, while btnRight uses this module's R.
        btnClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.btnClose)
        textClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textClose)
        textTitle = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textTitle)
        btnRight = mTitleView?.findViewById(R.id.btnRight)

        // textClose starts hidden, so its finish listener has no effect until something makes it
        // visible.
        textClose?.visibility = View.GONE

        // The close icon goes through goBack's URL rules rather than closing the screen at once.
        btnClose?.setOnClickListener {
            goBack()
        }
        textClose?.setOnClickListener {
            finish()
        }
        btnRight?.setOnClickListener {
            // The help page loads in the same web view, so back navigation can return from it.
            mWebView.loadUrl(Constants.Cont.webHost + "help?from=app")
        }

    }

    override fun setTitleText(title: String?) {
        textTitle?.text = title
    }

    override fun goBack() {
        // A null URL becomes "", so neither contains check matches and control falls through to
        // the web view history.
        val url = mWebView.url ?: ""
        // Example: on ".../workerrcinfo?id=3", back loads the entranceInvite page and clears
        // history, so the next back from that page closes the activity.
        if (url.contains("workerrcinfo")) {
            mWebView.loadUrl(Constants.Cont.webHost + "entranceInvite?from=app")
            mWebView.clearHistory()
            return
        }
        // The entrance invite page is treated as the root, so back closes the screen instead of
        // stepping back in history.
        if (url.contains("entranceInvite?from=app")) {
            finish()
            return
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    /**************************    定位相关 start    ***************************/

    private fun getLocationPermission() {
        // Below API 23 permissions are granted at install time, so the lookup can start directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both coarse and fine location are required; if either is missing, both are requested
            // under code 1.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getLocationCity()
            } else {
                needPermission(1, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            }
        } else {
            getLocationCity()
        }

    }

    /**
     * The requestCode is not checked, so any successful permission request from the base class
     * starts a location lookup here.
     */
    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        getLocationCity()
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        showDialogForPermission()
    }

    private fun getLocationCity() {
        LogUtils.d("开启定位")
        // A new BDLocationUtils is created on each call; initLocation runs before the client is
        // started.
        var mLocationUtils = BDLocationUtils(this)

        with(mLocationUtils) {
            initLocation()
            mLocationClient.start()
        }

    }

    private fun showDialogForPermission() {
        if (mLocationDialog == null) {
            mLocationDialog = NormalDialog.Builder(this)
                    .setMessage("转场功能需要获取手机定位的权限才能使用")
                    .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ ->
                        dialog?.dismiss()
                        // Cancelling posts LOCATION_FAIL so subscribers know no location will
                        // arrive.
                        EventBus.getDefault().post(MessageEvent(EventCode.LOCATION_FAIL, "定位权限获取失败", null))
                    })
                    .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                        dialog?.dismiss()
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivityForResult(intent, 10004)
                    }).create()
        }
        // This check keeps a dialog that is already visible from being shown a second time.
        if (!mLocationDialog!!.isShowing) {
            mLocationDialog!!.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the user returns from the settings page, the permission is checked again, and
        // another denial reaches the dialog through onPermissionFail.
        if (10004 == requestCode) {
            getLocationPermission()
        }
    }

    /**************************    定位相关 end    ***************************/
}
