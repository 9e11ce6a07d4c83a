/*
 * Plays one video in an Aliyun VOD player view. onInitView reads the "url" extra, sets up the
 * toolbar and the play overlay, and registers the player listeners. If the url is non-empty it
 * then hands the player a source. initAliyunPlayerView writes the shared PlayParameter fields, and
 * setPlaySource reads them back to choose how to build that source. The lifecycle callbacks resize
 * the player for the current orientation and stop, resume or destroy it. The overlay (imgStop plus
 * viewBg) shows while the player is not playing and no tips dialog is up.
 */
package com.solrotra.hjtworker.home.voice

import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager

import androidx.constraintlayout.widget.ConstraintLayout

import com.alivc.player.VcPlayerLog
import com.aliyun.vodplayer.media.AliyunLocalSource.AliyunLocalSourceBuilder
import com.aliyun.vodplayer.media.AliyunVidSts
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.aliyun.vodplayerview.constants.PlayParameter
import com.aliyun.vodplayerview.utils.ScreenUtils
import com.aliyun.vodplayerview.view.control.ControlView
import com.aliyun.vodplayerview.widget.AliyunScreenMode
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.LogUtils

import kotlinx.android.synthetic.main.activity_public_play_video.*

/**
 * @describe 播放视频
 *
 * */
class PublicVideoPlayActivity : MyBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_public_play_video
    }

    // Stays empty when the intent has no "url" extra, and an empty value means no source is ever
    // set.
    private var mUrl = ""

    // getIntentData must run before initAliyunPlayerView, because that method copies mUrl into
    // PlayParameter.PLAY_PARAM_URL. The source is set last, after every listener is in place.
    override fun onInitView(savedInstanceState: Bundle?) {
        getIntentData()
        initTitle()
        initView()
        // 初始化播放控件
        initAliyunPlayerView()

        if (Checker.isNotEmpty(mUrl))
            setPlaySource()
    }


    private fun initView() {
        // The overlay button resumes playback through start(). The play status listener then hides
        // the overlay once the state leaves NotPlaying.
        imgStop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mAliyunVodPlayerView?.start()
            }

        })
    }

    private fun getIntentData() {
        if (intent.hasExtra("url")) {
            mUrl = intent.getStringExtra("url")
        }
    }

    // The toolbar's own title is blanked so only the centred TextView shows text. Swipe-back is
    // turned off, and the navigation icon finishes the activity.
    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "视频"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
        setSwipeBackEnable(false)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

    }

    // PlayParameter fields are set on the class, not on this view instance, so the values written
    // here are what setPlaySource reads later.
    private fun initAliyunPlayerView() {

        mAliyunVodPlayerView?.setKeepScreenOn(true)

        /**
         * 本地播放参数设置!
         */
        PlayParameter.PLAY_PARAM_TYPE = "localSource"
        PlayParameter.PLAY_PARAM_URL = mUrl

        val sdDir = Environment.getExternalStorageDirectory()
        val savePath = sdDir.absolutePath + "/test_save_cache"
        // The first argument switches caching off. The external-storage path and the two numbers
        // are passed along anyway.
        mAliyunVodPlayerView?.setPlayingCache(false, savePath, 60 * 60, 300)
        //设置主题
        mAliyunVodPlayerView?.setTheme(AliyunVodPlayerView.Theme.Blue)
        mAliyunVodPlayerView?.setOnPreparedListener(object : IAliyunVodPlayer.OnPreparedListener {
            override fun onPrepared() {
                onPreparedPlay()
            }
        })

        mAliyunVodPlayerView?.setOnCompletionListener(object : IAliyunVodPlayer.OnCompletionListener {
            override fun onCompletion() {
                onCompletionPlay()
            }

        })
        mAliyunVodPlayerView?.setOnStoppedListener(object : IAliyunVodPlayer.OnStoppedListener {
            override fun onStopped() {
                onStoppedPlay()
            }
        })
        // Only Small shows the activity toolbar and hides the player's title bar. Any other mode,
        // including null, does the reverse.
        mAliyunVodPlayerView?.setOnScreenModeClickListener2(object : AliyunVodPlayerView.OnScreenModeClickListener2 {
            override fun changeScreen(mode: AliyunScreenMode?) {
                setTitleViewVisibility(mode == AliyunScreenMode.Small)
            }
        })
        // The overlay is hidden only when a tips dialog appears so it cannot sit over it. Nothing
        // is restored when the dialog closes.
        mAliyunVodPlayerView?.setOnTipsDialogVisableListener(object : AliyunVodPlayerView.OnTipsDialogVisableListener {
            override fun isShow(isShow: Boolean) {
                if (isShow) {
                    if (imgStop.visibility == View.VISIBLE) {
                        setStopViewIsShow(false)
                    }
                }
            }
        })
        // The overlay shows only when the state is NotPlaying and no tips dialog is showing. Every
        // other state, including null, hides it.
        mAliyunVodPlayerView?.setOnPlayStatusListener(object : ControlView.OnPlayStatusListener {
            override fun onPlayStatusChange(playState: ControlView.PlayState?) {
                if (playState == ControlView.PlayState.NotPlaying && !mAliyunVodPlayerView.tipsDialogShow) {
                    setStopViewIsShow(true)
                } else {
                    setStopViewIsShow(false)
                }
            }

        })
        // Errors just hide the overlay, and the error code and message are not used.
        mAliyunVodPlayerView?.setOnErrorListener(object : IAliyunVodPlayer.OnErrorListener {
            override fun onError(errorCode: Int, errorEvent: Int, errorMsg: String?) {
                setStopViewIsShow(false)
            }

        })
        mAliyunVodPlayerView?.disableNativeLog()
        mAliyunVodPlayerView?.setTitleBarCanShow(false)
        mAliyunVodPlayerView?.setControlBarCanShow(true)
        mAliyunVodPlayerView?.setAutoPlay(true)
        mAliyunVodPlayerView?.setAbleSeetTo(true)

    }


    /**
     * 视频播放准备完成
     *
     */
    private fun onPreparedPlay() {
        // The overlay is shown on prepare, and the play status listener hides it again once a
        // playing state is reported.
        setStopViewIsShow(true)
        dismissLoadingDialog()


    }

    /**
     * 视频播放结束
     *
     */
    private fun onCompletionPlay() {
        LogUtils.d("播放结束")
        toast("播放结束")
        // 切换至小屏
        if (mAliyunVodPlayerView.screenMode == AliyunScreenMode.Full) {
            mAliyunVodPlayerView!!.changeScreenMode(AliyunScreenMode.Small)
        }

        mAliyunVodPlayerView!!.onStop()

    }

    /**
     * 停止播放
     *
     */

    private fun onStoppedPlay() {
    }


    private fun setPlaySource() {

        // The type was set to "localSource" in initAliyunPlayerView, so this branch is the one
        // taken here. The vidsts branch reads VID and key fields that this activity never writes.
        if ("localSource" == PlayParameter.PLAY_PARAM_TYPE) {
            val localBuilder = AliyunLocalSourceBuilder()
            PlayParameter.PLAY_PARAM_URL = mUrl
            localBuilder.setSource(PlayParameter.PLAY_PARAM_URL)
            // For a live-stream address whose scheme is rtmp, the title is set blank. Any other
            // scheme keeps the builder's default title.
            val uri = Uri.parse(PlayParameter.PLAY_PARAM_URL)
            if ("rtmp" == uri.scheme) {
                // 直播地址
                localBuilder.setTitle("")
            }
            val localSource = localBuilder.build()
            if (mAliyunVodPlayerView != null) {
                mAliyunVodPlayerView?.setLocalSource(localSource)
            }
        } else if ("vidsts" == PlayParameter.PLAY_PARAM_TYPE) {
            // vidsts方式播放参数设置
            val vidSts = AliyunVidSts()
            vidSts.vid = PlayParameter.PLAY_PARAM_VID
            vidSts.acId = PlayParameter.PLAY_PARAM_AK_ID
            vidSts.akSceret = PlayParameter.PLAY_PARAM_AK_SECRE
            vidSts.securityToken = PlayParameter.PLAY_PARAM_SCU_TOKEN
            if (mAliyunVodPlayerView != null) {
                mAliyunVodPlayerView?.setVidSts(vidSts)
            }
        }
    }

    // The layout is re-applied on resume because the orientation may have changed while the
    // activity was not in front.
    override fun onResume() {
        super.onResume()
        updatePlayerViewMode()
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView?.onResume()
        }
    }

    // onPause and onStop both call the player's onStop, so a normal pause-then-stop stops it
    // twice.
    override fun onPause() {
        super.onPause()
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView?.onStop()
        }
    }

    override fun onStop() {
        super.onStop()
        mAliyunVodPlayerView?.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePlayerViewMode()

    }

    /**
     * 更新播放视图模式
     */
    private fun updatePlayerViewMode() {
        // Portrait gives a 16:9 box from the screen width: 1080 px wide gives 1080 * 9 / 16 =
        // 607.5, which toInt truncates to 607. Landscape fills the parent in both directions. The
        // layout params object is changed in place rather than replaced.
        if (mAliyunVodPlayerView != null) {
            val orientation: Int = this.resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                val params = mAliyunVodPlayerView.layoutParams as ConstraintLayout.LayoutParams
                params.height = (ScreenUtils.getWidth(this) * 9.0f / 16).toInt()
                params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                mAliyunVodPlayerView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // On devices that isStrangePhone matches, the fullscreen window flag and immersive
                // UI flags are skipped, but the player is still stretched to fill the parent.
                if(!isStrangePhone) {
                    this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    mAliyunVodPlayerView!!.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                }
                val params = mAliyunVodPlayerView.layoutParams as ConstraintLayout.LayoutParams
                params.height = ConstraintLayout.LayoutParams.MATCH_PARENT
                params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            }
        }

    }
	 // Compares Build.DEVICE case-insensitively against a fixed list. Because && binds tighter
	 // than ||, "V4" and "m1metal" match only together with their manufacturer. The result is
	 // logged on every read, which happens on each landscape update.
	 private val isStrangePhone : Boolean
        get() {
            var isStrange = false
            if ("mx5".equals(Build.DEVICE, ignoreCase = true) || "Redmi Note2".equals(Build.DEVICE, ignoreCase = true)
                    || "Z00A_1".equals(Build.DEVICE, ignoreCase = true) || "hwH60-L02".equals(Build.DEVICE, ignoreCase = true)
                    || "hermes".equals(Build.DEVICE, ignoreCase = true)
                    || "V4".equals(Build.DEVICE, ignoreCase = true) && "Meitu".equals(Build.MANUFACTURER, ignoreCase = true)
                    || "m1metal".equals(Build.DEVICE, ignoreCase = true) && "Meizu".equals(Build.MANUFACTURER, ignoreCase = true)) {
                isStrange = true
            }
            VcPlayerLog.e("lfj1115 ", " Build.Device = " + Build.DEVICE + " , isStrange = " + isStrange)
            return isStrange
        } 

    // The player is stopped, destroyed and hidden before super.onDestroy runs.
    override fun onDestroy() {
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView?.onStop()
            mAliyunVodPlayerView?.onDestroy()
            mAliyunVodPlayerView?.visibility = View.INVISIBLE
        }
        super.onDestroy()
    }

    // The player's title bar and the activity toolbar are never shown together.
    private fun setTitleViewVisibility( isSmallMode: Boolean){
        if (isSmallMode) {
            mAliyunVodPlayerView?.setTitleBarCanShow(false)
            toolbar.visibility = View.VISIBLE
        } else {
            mAliyunVodPlayerView?.setTitleBarCanShow(true)
            toolbar.visibility = View.GONE
        }
    }

    // imgStop and viewBg always switch together. GONE also removes them from layout, unlike
    // INVISIBLE.
    private fun setStopViewIsShow(isShow: Boolean) {
        if (isShow) {
            imgStop.visibility = View.VISIBLE
            viewBg.visibility = View.VISIBLE
        } else {
            imgStop.visibility = View.GONE

            viewBg.visibility = View.GONE
        }
    }


}
