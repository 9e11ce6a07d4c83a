/*
 * Runs the launch screen: it starts update setup, fetches upChannel into Constants.Cont, and after
 * a two-tick timer or a skip tap moves on exactly once. The destination depends on state read at
 * that moment: a saved splash image plus granted storage permissions leads to AdvertActivity, and
 * otherwise the login state picks MainActivity or LoginActivity. isJump guards jumpActivity so
 * that the timer and the button cannot both navigate. hasPermission only checks and never
 * requests, so without the permissions the advert screen is passed over with no prompt.
 */
package com.solrotra.hjtworker.guide

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker

import com.android.framework.extension.toActivity
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.login.LoginActivity
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.update.UpdateUtil
import com.solrotra.hjtworker.util.AdvertUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.FileUtil
import com.solrotra.hjtworker.util.GlideImageLoadUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.RxTimerUtil
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : MyBaseActivity() {

    // Set by the first jumpActivity call; later calls from the timer or the skip button then do
    // nothing.
    private var isJump = false

    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        UpdateUtil.init()
        // finish() does not return, so the listener, margin and network calls below are still set
        // up for a screen that is closing.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            LogUtils.d("GuideActivity", "非初次启动")
            finish()
        } else {
            LogUtils.d("GuideActivity", "初次启动")
        }

        btnBreak.setOnClickListener {
            // Cancelling before the jump stops the countdown from calling jumpActivity again.
            RxTimerUtil.cancel()
            jumpActivity()
        }

        // Only when the global setting force_black is 1, the skip button gets a 180-pixel top
        // margin.
        if (Settings.Global.getInt(contentResolver, "force_black", 0) == 1) {
            val params = btnBreak.layoutParams as FrameLayout.LayoutParams
            params.topMargin = 180
            btnBreak.layoutParams = params
        }

        // Neither result is awaited here; the countdown started in onStart navigates whether or
        // not these calls have finished.
        getUpChannel()
        getAdvertInfo()
    }

    private fun getUpChannel() {
        // On success with non-null data, channel and isNeed are copied into Constants.Cont; null
        // data or an error leaves the previous values unchanged.
        call(
            watch = NetWorkUtil.create().upChannel(),
            success = {
                if (it.data != null) {
                    Constants.Cont.UP_CHANNEL = it.data!!.channel
                    Constants.Cont.UP_CHANNEL_IS_NEED = it.data!!.isNeed
                }
            },
            error = { }
        )
    }

    private fun getAdvertInfo() {
        // adverts are only fetched for the "gxb" build; this build is "gx"
        if ("gx" == "gxb") {
            call(
                watch = NetWorkUtil.create().getAdvertInfo(),
                success = {
                    if (it.data != null) {
                        AdvertUtil.splashAdvertInfo = it.data!!.findLast { info -> info.imgType == 0 }
                        if (AdvertUtil.splashAdvertInfo != null) {
                            if (AdvertUtil.splashAdvertInfo!!.status == 0) {
                                FileUtil.deleteFile(AdvertUtil.SPLASH_FILE_PATH)
                            } else if (Checker.isNotEmpty(AdvertUtil.splashAdvertInfo!!.imgUrl)) {
                                GlideImageLoadUtil.instance
                                    .download(this, AdvertUtil.splashAdvertInfo!!.imgUrl) { filePath ->
                                        LogUtils.d("开始拷贝 -> $filePath")
                                        if (Checker.isNotEmpty(filePath)) {
                                            FileUtil.deleteFile(AdvertUtil.SPLASH_FILE_PATH)
                                            FileUtil.copyFile(filePath, AdvertUtil.SPLASH_FILE_PATH)
                                            LogUtils.d("拷贝完成 -> ${AdvertUtil.SPLASH_FILE_PATH}")
                                        }
                                    }
                            }
                        }
                        if (AdvertUtil.splashAdvertInfo == null) {
                            FileUtil.deleteFile(AdvertUtil.SPLASH_FILE_PATH)
                        }
                        AdvertUtil.alertAdvertInfo = it.data!!.findLast { info -> info.imgType == 1 }
                    } else {
                        FileUtil.deleteFile(AdvertUtil.SPLASH_FILE_PATH)
                    }
                },
                error = { }
            )
        }
    }

    override fun onStart() {
        super.onStart()
        postDelayed()
    }

    private fun postDelayed() {
        // Each tick subtracts 1000, so the second tick brings time to 0, cancels the timer and
        // navigates.
        var time = 2000L
        RxTimerUtil.interval(1000, object : RxTimerUtil.IRxNext {

            override fun doNext(number: Long) {
                time -= 1000
                if (time <= 0) {
                    RxTimerUtil.cancel()
                    jumpActivity()
                }
            }
        })
    }

    private fun jumpActivity() {
        if (!isJump) {
            isJump = true
            // The screen finishes before the file and permission checks, so the next screen is
            // chosen after this one is already closing.
            finish()
            LogUtils.d("jumpActivity -> isFileExist ${AdvertUtil.SPLASH_FILE_PATH}, ${FileUtil.isFileExist(AdvertUtil.SPLASH_FILE_PATH)}")
            // Both conditions are required: a saved splash image without storage permissions falls
            // through to the login check, so AdvertActivity is not opened in that case.
            if (FileUtil.isFileExist(AdvertUtil.SPLASH_FILE_PATH) && hasPermission()) {
                toActivity(AdvertActivity::class.java)
            } else if (LoginUtil.isLogin()) {
                toActivity(MainActivity::class.java)
            } else {
                toActivity(LoginActivity::class.java)
            }
        }
    }

    private fun hasPermission(): Boolean {
        // Below Android 6.0 the method returns true; from 6.0 on it returns false at the first of
        // the two storage permissions not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = ArrayList<String>()
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_guide
    }
}
