/*
 * Shows a full-screen splash advert from a saved image file with a countdown skip button, then
 * opens the next screen once. The countdown starts in onStart and reaches jumpActivity by timeout
 * or by a skip tap, and the isJump flag makes repeated calls harmless. A tap on the advert can set
 * isClickAdvert through AdvertUtil, which stops the timeout from navigating, and onResume then
 * does the jump when this screen comes back.
 */
package com.solrotra.hjtworker.guide

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.FrameLayout

import com.android.framework.extension.toActivity
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.login.LoginActivity
import com.solrotra.hjtworker.util.AdvertUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.GlideImageLoadUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.RxTimerUtil
import kotlinx.android.synthetic.main.activity_advert.*

class AdvertActivity : MyBaseActivity() {

    // Seconds to count down; onInitView replaces it with the advert's residenceTime, or 3 when no
    // advert info is held.
    private var residenceTime = 3
    private var isJump = false
    private var isClickAdvert = false

    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        residenceTime = AdvertUtil.splashAdvertInfo?.residenceTime ?: 3
        // finish() does not return, so the rest of the setup below still runs for a screen that is
        // closing.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            LogUtils.d("GuideActivity", "非初次启动")
            finish()
        } else {
            LogUtils.d("GuideActivity", "初次启动")
        }

        GlideImageLoadUtil.instance.displayImage(ivAdvert, AdvertUtil.SPLASH_FILE_PATH)

        btnBreak.text = "跳过广告 ${residenceTime}s"
        btnBreak.setOnClickListener {
            RxTimerUtil.cancel()
            jumpActivity()
        }

        viewJump.setOnClickListener {
            if (AdvertUtil.splashAdvertInfo != null && Checker.isNotEmpty(AdvertUtil.splashAdvertInfo?.linkUrl)) {
                // When handleClickAdvert returns true, the countdown skips its jump and onResume
                // navigates instead.
                isClickAdvert = AdvertUtil.handleClickAdvert(this, AdvertUtil.splashAdvertInfo!!.linkUrl)
            }
        }

        // Only when the global setting force_black is 1, the skip button gets a 180-pixel top
        // margin.
        if (Settings.Global.getInt(contentResolver, "force_black", 0) == 1) {
            val params = btnBreak.layoutParams as FrameLayout.LayoutParams
            params.topMargin = 180
            btnBreak.layoutParams = params
        }
    }

    override fun onStart() {
        super.onStart()
        postDelayed()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before jumping so that a later resume does not take this path again.
        if (isClickAdvert) {
            isClickAdvert = false
            jumpActivity()
        }
    }

    private fun postDelayed() {
        // With residenceTime 3 the ticks show 2s, 1s and 0s, and the third tick navigates; a value
        // of 0 or less still waits one tick.
        var time = residenceTime * 1000
        RxTimerUtil.interval(1000, object : RxTimerUtil.IRxNext {

            override fun doNext(number: Long) {
                time -= 1000
                btnBreak.text = "跳过广告 ${time / 1000}s"
                if (time <= 0) {
                    RxTimerUtil.cancel()
                    if (isClickAdvert) {
                        return
                    }
                    jumpActivity()
                }
            }
        })
    }

    // The login state at this moment picks MainActivity or LoginActivity.
    private fun jumpActivity() {
        if (!isJump) {
            isJump = true
            finish()
            if (LoginUtil.isLogin()) {
                toActivity(MainActivity::class.java)
            } else {
                toActivity(LoginActivity::class.java)
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_advert
    }
}
