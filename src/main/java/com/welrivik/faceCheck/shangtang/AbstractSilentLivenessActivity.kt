/*
 * Base screen for a silent face liveness check driven by a camera preview. During view setup it
 * makes the window draw behind a transparent status bar and then checks camera and storage
 * permissions. If a permission is missing, it shows an error, returns result code 2 with an
 * error-flag extra, and finishes. Pausing or a failed camera start also finishes the screen, so a
 * check never resumes after the screen leaves the foreground. Subclasses supply the layout and
 * reBegin and handle preview and camera callbacks, and they can use getErrorNotice to turn SDK
 * result codes into user-facing text.
 */
package com.welrivik.faceCheck.shangtang

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import com.android.framework.extension.toast
import com.solrotra.gxbworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.util.LogUtils
import com.sensetime.liveness.silent.ui.camera.SenseCameraPreview
import com.sensetime.liveness.silent.util.ToastUtil
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode

abstract class AbstractSilentLivenessActivity : MyBaseActivity(), Camera.PreviewCallback, SenseCameraPreview.StartListener {

    companion object {
        val TAG                             = "商汤人脸"
        val CANCEL_INITIATIVE               = 257
        /**
         * Key of a boolean extra set to true on the result Intent when the permission check fails
         * at startup.
         */
        val RESULT_DEAL_ERROR_INNER         = "result_deal_error_inner"
    }

    abstract fun getLayoutId(): Int

    /**
     * Bridges the base class's layout hook to getLayoutId, so subclasses implement only
     * getLayoutId.
     */
    override fun setLayoutId(): Int = getLayoutId()

    /**
     * Reset to false in onPause; this class never sets it to true, and subclasses read it through
     * startInputData.
     */
    var mStartInputData = false

    fun startInputData() = mStartInputData

    var mIsInitialized = false

    /**
     * Window styling runs first, then the permission check; initTitle runs only when the check
     * passes, because the failure path returns early.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        LogUtils.d("zc", "打开扫脸 AbstractSilentLivenessActivity  3")
        //调用全屏设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.statusBarColor = Color.TRANSPARENT;
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // On API 23 and up, this repeats the status bar setup and also clears translucent
        // navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        //相机权限
        if (!checkPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val data = Intent()
            data.putExtra(RESULT_DEAL_ERROR_INNER, true)
            showError(getString(R.string.common_silent_no_permissions))
            // 2: error result code
            setResult(2, data)
            LogUtils.d("zc", "打开扫脸 AbstractSilentLivenessActivity  314 - 打开相机失败  ")
            // The return after finish keeps the toolbar setup from running on a screen that is
            // closing.
            finish()
            return
        }
        initTitle()
    }

    private fun initTitle() {
        // The same toolbar gets an empty title, is installed as the action bar, and is passed to
        // immersionBar as the title bar with a dark status bar font.
        findViewById<Toolbar>(com.solrotra.hjtworker.R.id.toolbar).setTitle("")
        setSupportActionBar(findViewById<Toolbar>(com.solrotra.hjtworker.R.id.toolbar))
        immersionBar.titleBar(findViewById<Toolbar>(com.solrotra.hjtworker.R.id.toolbar))
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground clears the input flag and any loading dialog, then ends the
        // screen. The caller gets whatever result was last set, or the Activity default of
        // RESULT_CANCELED if none was set.
        mStartInputData = false
        dismissLoadingDialog()

        if (!isFinishing) {
            LogUtils.d("zc", "打开扫脸 AbstractSilentLivenessActivity  312 -   ")
            finish()
        }
    }

    /**
     * Called when the camera preview fails to start. The isFinishing guard skips a second finish
     * if the screen is already closing.
     */
    override fun onFail() {
        toast("打开相机失败")
        if (!isFinishing) {
            LogUtils.d("zc", "打开扫脸 AbstractSilentLivenessActivity  313 - 打开相机失败  ")
            finish()
        }
    }

    /**
     * Returns true for an empty list and below API 23, where permissions are granted at install
     * time. Otherwise the inline forEach returns false from the function at the first permission
     * not granted.
     */
    protected fun checkPermission(vararg permissions: String): Boolean {
        if (permissions.size < 1) return true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true

        permissions.forEach {
            if (checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }

    protected fun showError(errorMessage: String) {
        // Posting to the UI thread lets this be called from camera or SDK callback threads; an
        // empty message shows no toast.
        runOnUiThread {
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtil.show(this@AbstractSilentLivenessActivity, errorMessage)
            }
        }
    }

    /**
     * Maps SDK failure codes to localized strings, and STID_E_DETECT_FAIL and STID_E_HACK share
     * one message. Any code not listed, such as a success code, yields null, so callers must
     * handle a missing message.
     */
    protected fun getErrorNotice(resultCode: ResultCode): String? {
        return when (resultCode) {
            ResultCode.STID_E_CALL_API_IN_WRONG_STATE -> {
                resources.getString(R.string.common_silent_error_wrong_state)
            }
            ResultCode.STID_E_LICENSE_INVALID -> {
                resources.getString(R.string.common_silent_error_check_license_fail)
            }
            ResultCode.STID_E_MODEL_INVALID -> {
                resources.getString(R.string.common_silent_error_check_model_fail)
            }
            ResultCode.STID_E_MODEL_EXPIRE -> {
                resources.getString(R.string.common_silent_error_model_expire)
            }
            ResultCode.STID_E_LICENSE_FILE_NOT_FOUND -> {
                resources.getString(R.string.common_silent_error_license_file_not_found)
            }
            ResultCode.STID_E_LICENSE_BUNDLE_ID_INVALID -> {
                resources.getString(R.string.common_silent_error_license_package_name_mismatch)
            }
            ResultCode.STID_E_LICENSE_EXPIRE -> {
                resources.getString(R.string.common_silent_error_license_expire)
            }
            ResultCode.STID_E_MODEL_FILE_NOT_FOUND -> {
                resources.getString(R.string.common_silent_error_model_file_not_found)
            }
            ResultCode.STID_E_API_KEY_INVALID -> {
                resources.getString(R.string.common_silent_error_api_key_secret)
            }
            ResultCode.STID_E_TIMEOUT -> {
                resources.getString(R.string.common_silent_error_error_time_out)
            }
            ResultCode.STID_E_SERVER_ACCESS -> {
                resources.getString(R.string.common_silent_error_error_server)

            }
            ResultCode.STID_E_CHECK_CONFIG_FAIL -> {
                resources.getString(R.string.common_silent_error_check_config_fail)
            }
            ResultCode.STID_E_NOFACE_DETECTED -> {
                resources.getString(R.string.common_silent_error_action_over)
            }
            ResultCode.STID_E_DETECT_FAIL, ResultCode.STID_E_HACK -> {
                resources.getString(R.string.common_silent_error_interactive_detection_fail)

            }
            ResultCode.STID_E_SERVER_TIMEOUT -> {
                resources.getString(R.string.common_silent_error_server_timeout)
            }
            ResultCode.STID_E_FACE_COVERED -> {
                resources.getString(R.string.common_silent_error_face_covered)
            }
            ResultCode.STID_E_INVALID_ARGUMENTS -> {
                resources.getString(R.string.common_silent_error_invalid_arguments)
            }
            ResultCode.STID_E_DETECTION_MODEL_FILE_NOT_FOUND -> {
                resources.getString(R.string.common_silent_error_detection_model_not_found)
            }
            ResultCode.STID_E_ALIGNMENT_MODEL_FILE_NOT_FOUND -> {
                resources.getString(R.string.common_silent_error_alignment_model_not_found)
            }
            ResultCode.STID_E_FRAME_SELECTOR_MODEL_FILE_NOT_FOUND -> {
                resources.getString(R.string.common_silent_error_frame_select_model_not_found)
            }
            ResultCode.STID_E_ANTI_SPOOFING_MODEL_FILE_NOT_FOUND -> {
                resources.getString(R.string.common_silent_error_anti_spoofing_model_not_found)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Subclass hook that takes the ResultCode that prompted it; no call to it appears in this
     * class.
     */
    internal abstract fun reBegin(resultCode: ResultCode)

}
