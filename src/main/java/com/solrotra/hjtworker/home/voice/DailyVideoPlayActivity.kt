/*
 * Plays the daily film that the server recommends, lists more recommended films below the player,
 * and returns the time watched to the caller. onInitView reads an optional "url" extra, sets up
 * the player view as a local-source player and starts that URL at once. getDailyFilm then fetches
 * the daily data, and updateView fills the text rows, switches the player to the server's film URL
 * and passes the recommendation list to the adapter. Play-state callbacks add up watch time in
 * mWatchTime and mBeginTime, and setResult reads them when the user leaves through back or the
 * toolbar. Orientation and screen-mode changes resize the player and hide or show the views around
 * it.
 */
package com.solrotra.hjtworker.home.voice

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alivc.player.VcPlayerLog
import com.aliyun.vodplayer.media.AliyunLocalSource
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
import com.solrotra.hjtworker.domain.DailyFilm
import com.solrotra.hjtworker.domain.Film
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.SpannableUtil
import com.solrotra.hjtworker.util.UIUtil

import kotlinx.android.synthetic.main.activity_daily_video_play.*

/**
 *工人之家每日影院
 **/
class DailyVideoPlayActivity : MyBaseActivity() {
    // Holds the recommended films. Its checked film gives the id and title that setResult returns.
    private var mAdapter:DailyFilmAdapter?=null
    // Start of the current playing stretch in epoch milliseconds, or 0 while not playing. Added to
    // mWatchTime, it gives the total watch time.
    private var mBeginTime=0L
    // Milliseconds of finished playing stretches, added to at each play-state change.
    private var mWatchTime=0L
    // URL from the launching intent. If it is empty, nothing plays until the server data arrives.
    private var mUrl=""
    // Last successful daily-film response. It stays null until the first fetch succeeds, and
    // updateView returns early while it is null.
    private var mDailyFilm:DailyFilm?=null
    override fun setLayoutId(): Int {
        return R.layout.activity_daily_video_play
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        // Must run before the player setup, which copies mUrl into the shared player parameters.
        getIntentData()
        initTitle()
        //视频播放界面
        initAliyunPlayerView()
        // With an empty URL the player waits for updateView to supply the film's URL.
        if (Checker.isNotEmpty(mUrl)){
            setPlaySource(mUrl)
        }

        //刷新控件
        initRefreshLayout(refreshLayout,false)
        //推荐视频列表
        initRecyclerView()
        // Fetched on every entry; pull-to-refresh repeats the same call.
        getDailyFilm()
    }

    private fun initRecyclerView() {
        // Starts empty. updateView later replaces the adapter data with the server list.
        val list= mutableListOf<Film>()
        mAdapter= DailyFilmAdapter(list)
        val linearLayoutManager=LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        recycleView.run {
            layoutManager=linearLayoutManager
            // Nested scrolling and focus are turned off, so the list does not scroll on its own or
            // take focus inside the page.
            isNestedScrollingEnabled=false
            isFocusable=false
            adapter=mAdapter
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // A refresh reloads the daily data, so updateView sets the player source again.
        getDailyFilm()
    }

    override fun onBackPressed() {
        // The result is set before the activity finishes, so the caller receives the watch record.
        setResult()
        super.onBackPressed()
    }
    /**
     * 设置返回结果（观影记录）
     * */
    private fun setResult(){
        val intent = Intent()
        // With no checked film, the id and title are sent as empty strings.
        val checkFilm = mAdapter?.getCheckFilm()
        intent.putExtra("id",checkFilm?.id?:"")
        intent.putExtra("title",checkFilm?.title?:"")
        // Whole seconds played: the earlier stretches plus the running one; integer division
        // truncates, e.g. 90 500 ms gives 90.
        intent.putExtra("duration",((mWatchTime+if (mBeginTime>0) System.currentTimeMillis()-mBeginTime else 0)/1000).toInt())
        setResult(RESULT_OK,intent)
    }
    private fun initAliyunPlayerView() {
        mAliyunVodPlayerView.setKeepScreenOn(true)
        // This type makes setPlaySource take the local-source branch. The "vidsts" branch runs
        // only if this global value is changed elsewhere.
        PlayParameter.PLAY_PARAM_TYPE = "localSource"
        PlayParameter.PLAY_PARAM_URL = mUrl
        // The cache directory sits under external storage. Caching is passed false, so the
        // directory, the one-hour limit and the 300 MB limit only configure it.
        val accDownDirPath = Environment.getExternalStorageDirectory().absolutePath
        val downloadDir = "$accDownDirPath/test_save_cache"
        mAliyunVodPlayerView.setPlayingCache(false, downloadDir, 60 * 60 /*时长, s */, 300 /*大小，MB*/)
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue)
        // 播放准备完成时触发
        mAliyunVodPlayerView.setOnPreparedListener(object : IAliyunVodPlayer.OnPreparedListener {
            override fun onPrepared() {
                // 隐藏loading
                onPreparedPlay()
            }
        })
        // 播放完成时触发
        mAliyunVodPlayerView.setOnCompletionListener(object : IAliyunVodPlayer.OnCompletionListener {
                override fun onCompletion() {
                    onCompletionPlay()
                }
            })
        // 停止按钮点击时触发
        mAliyunVodPlayerView.setOnStoppedListener(object : IAliyunVodPlayer.OnStoppedListener {
            override fun onStopped() {
                onStoppedPlay()
            }
        })
        // Screen-mode clicks from the player's own controls drive the layout around the player.
        mAliyunVodPlayerView.setOnScreenModeClickListener2(object : AliyunVodPlayerView.OnScreenModeClickListener2 {
            override fun changeScreen(mode: AliyunScreenMode) {
                val isSmallMode: Boolean = mode == AliyunScreenMode.Small
                // 小屏 显示title ， 全屏 隐藏title
                onPlayViewModeChange(isSmallMode)
            }
        })
        mAliyunVodPlayerView.setOnTipsDialogVisableListener(object : AliyunVodPlayerView.OnTipsDialogVisableListener{
            override fun isShow(visibility: Boolean) {

            }
        })
        mAliyunVodPlayerView.setOnPlayStatusListener(object : ControlView.OnPlayStatusListener{
            override fun onPlayStatusChange(state: ControlView.PlayState?) {
                // A stretch of playing ends at any state change and is added up; the clock runs
                // again only while playing.
                if (mBeginTime>0) mWatchTime+=System.currentTimeMillis()-mBeginTime
                mBeginTime = if (state==ControlView.PlayState.Playing) System.currentTimeMillis() else 0L
            }

        })

        // 出错事件回调
        mAliyunVodPlayerView.setOnErrorListener(object : IAliyunVodPlayer.OnErrorListener{
            override fun onError(errorCode: Int, errorEvent: Int, errorMsg: String?) {
            }
        })
        mAliyunVodPlayerView.disableNativeLog()
        // The player's title bar starts hidden; onPlayViewModeChange shows it only in full screen.
        mAliyunVodPlayerView.setTitleBarCanShow(false)
        mAliyunVodPlayerView.setControlBarCanShow(true)
        // With auto-play on, each new source set by setPlaySource starts playing without a tap.
        mAliyunVodPlayerView.setAutoPlay(true)
        mAliyunVodPlayerView.setAbleSeetTo(true)
    }
    private fun getIntentData(){
        intent.run {
            if (hasExtra("url")){
                // When the key is present, it must carry a string value for this cast to succeed.
                mUrl = getStringExtra("url") as String
            }
        }

    }
    /**
     * 获取每日影院数据
     * */
    private fun getDailyFilm(){
        // The same dialog is also dismissed by onPreparedPlay when the player is ready.
        showLoadingDialog()
        // The loading dialog is dismissed and the refresh closed on both outcomes.
        NetWorkUtil.create().getDailyFilm().call(
                onSuccess = {
                    dismissLoadingDialog()
                    finishRefresh(success = true)
                    mDailyFilm=it.data
                    updateView()
                },
                onFail = {
                    dismissLoadingDialog()
                    finishRefresh(success = false)
                    llNextVideoContainer.visibility = View.GONE

                }
        )
    }
    /**
     * 更新界面数据
     * */
    private fun updateView(){
        // Nothing changes until a fetch has succeeded.
        mDailyFilm?:return
        // Each row is a grey label followed by a dark value, both at size 14.
        stvUpdateTime.text=SpannableUtil.builder("每日更新时间：",14,"#999999").append(mDailyFilm!!.dailyUpdateTime,14,"#333333").create()
        val film = mDailyFilm!!.film
        film?.run {
            stvName.text = SpannableUtil.builder("推荐电影：",14,"#999999").append("《${this.title}》",14,"#333333").create()
            stvIntro.text = SpannableUtil.builder("推荐理由：",14,"#999999").append(this.context,14,"#333333").create()
            // Replaces the source started from the intent URL, so the server's film plays. If
            // there is no film object, the intent URL keeps playing.
            setPlaySource(url)
        }
        // The recommendation container is visible only when the list is non-empty. The same rule
        // applies when the player leaves full screen.
        mAdapter?.mData = mDailyFilm!!.preferFilm
        if (Checker.isNotEmpty(mDailyFilm!!.preferFilm)){
            llNextVideoContainer.visibility = View.VISIBLE
        }else{
            llNextVideoContainer.visibility = View.GONE
        }
    }
    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "工人之家每日影院"
        textCenterTitle.setTextColor(resources.getColor(R.color.white))
        setSupportActionBar(toolbar)
        // Pads the toolbar below the status bar and sets dark status-bar icons.
        immersionBar.titleBar(toolbar)
                .statusBarDarkFont(true, 0.2f)
                .init()
        // Swipe-back is off, so leaving goes through back or the toolbar icon, and both set the
        // result.
        setSwipeBackEnable(false)
        toolbar.navigationIcon = resources.getDrawable(R.mipmap.icon_freeback_white)
        toolbar.setNavigationOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Same order as back: the result first, then finish.
                setResult()
                finish()
            }
        })
    }
    // Only closes the loading dialog left open by getDailyFilm or another caller.
    private fun onPreparedPlay() {
        dismissLoadingDialog()
    }

    private fun onCompletionPlay() {

        LogUtils.d("播放结束")
        toast("播放结束")
        // Full screen is left first, so the page returns to its normal layout when playback ends.
        if (mAliyunVodPlayerView.screenMode === AliyunScreenMode.Full) {
            mAliyunVodPlayerView.changeScreenMode(AliyunScreenMode.Small)
        }
        mAliyunVodPlayerView.onStop()
    }

    private fun setPlaySource(url: String) {
        // Only the branch that matches the global PLAY_PARAM_TYPE runs. Any other value sets no
        // source.
        if ("localSource" == PlayParameter.PLAY_PARAM_TYPE) {
            // 播放方式一: 播放本地视频
            val builder = AliyunLocalSource.AliyunLocalSourceBuilder()
            // The global URL is overwritten, so it holds the last source that was set.
            PlayParameter.PLAY_PARAM_URL = url
            builder.setSource(PlayParameter.PLAY_PARAM_URL)
            val uri = Uri.parse(PlayParameter.PLAY_PARAM_URL)
            // Streams with an rtmp scheme get an empty title.
            if ("rtmp" == uri.scheme) {
                builder.setTitle("")
            }
            val source = builder.build()
            if (mAliyunVodPlayerView != null) {
                findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).setLocalSource(source)
            }
        } else if ("vidsts" == PlayParameter.PLAY_PARAM_TYPE) {
            // 播放方式二 点播-用户传入STS播放
            // 设置视频id
            val vidSts = AliyunVidSts()
            // The vid and credentials come from the shared PlayParameter fields, not from the url
            // argument.
            vidSts.setVid(PlayParameter.PLAY_PARAM_VID) // 视频ID
            vidSts.setAcId(PlayParameter.PLAY_PARAM_AK_ID)
            vidSts.setAkSceret(PlayParameter.PLAY_PARAM_AK_SECRE)
            vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN)
            if (findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView) != null) {
                findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).setVidSts(vidSts)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Applies the layout for the current orientation again on return, since it may have
        // changed while the activity was paused.
        updatePlayerViewMode()
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (mAliyunVodPlayerView != null) {
            // Playback stops on pause and stop; onResume hands control back through the player's
            // onResume.
            mAliyunVodPlayerView.onStop()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onStop()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This callback runs only when the activity handles the configuration change itself.
        // Otherwise the recreated activity applies the layout in onResume.
        updatePlayerViewMode()
    }

    private fun updatePlayerViewMode() {
        if (mAliyunVodPlayerView != null) {
            // In portrait, the player's height follows the screen width at 16:9. For example, a
            // width of 1080 px gives 1080 × 9 / 16 = 607.5, which is truncated to 607. Both cards
            // get 8 dp margins.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                val lp = mAliyunVodPlayerView.layoutParams as ConstraintLayout.LayoutParams
                //设置view的布局，宽，高
                this.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                mAliyunVodPlayerView.systemUiVisibility = View.VISIBLE

                lp.height = (ScreenUtils.getWidth(this) * 9.0f / 16).toInt()

                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                val llInfoContainerLayoutParams = cardInfo.layoutParams as LinearLayout.LayoutParams

                // 8 dp is converted to pixels once and used for all four margins of both cards.
                val padding = UIUtil.dp2px(this, 8f).toInt()
                llInfoContainerLayoutParams.leftMargin = padding
                llInfoContainerLayoutParams.topMargin = padding
                llInfoContainerLayoutParams.bottomMargin = padding
                llInfoContainerLayoutParams.rightMargin = padding
                cardInfo.layoutParams = llInfoContainerLayoutParams

                val flPlayViewLayoutParams = cardPlayView.layoutParams as LinearLayout.LayoutParams
                flPlayViewLayoutParams.leftMargin = padding
                flPlayViewLayoutParams.topMargin = padding
                flPlayViewLayoutParams.bottomMargin = padding
                flPlayViewLayoutParams.rightMargin = padding
                cardPlayView.layoutParams = flPlayViewLayoutParams

            } else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // On the listed devices the window is not set to full screen, but the player still
                // fills the screen below.
                if (!isStrangePhone) {
                    this.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    // Hides the status and navigation bars. Sticky immersive mode shows them only
                    // briefly after a swipe.
                    mAliyunVodPlayerView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
                val lp = mAliyunVodPlayerView.layoutParams as ConstraintLayout.LayoutParams
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT

                val llInfoContainerLayoutParams = cardInfo.layoutParams as LinearLayout.LayoutParams
                // Margins are zero in landscape, so the player card reaches the screen edges.
                llInfoContainerLayoutParams.leftMargin = 0
                llInfoContainerLayoutParams.topMargin = 0
                llInfoContainerLayoutParams.bottomMargin = 0
                llInfoContainerLayoutParams.rightMargin = 0
                cardInfo.layoutParams = llInfoContainerLayoutParams

                val flPlayViewLayoutParams = cardPlayView.layoutParams as LinearLayout.LayoutParams
                flPlayViewLayoutParams.leftMargin = 0
                flPlayViewLayoutParams.topMargin = 0
                flPlayViewLayoutParams.bottomMargin = 0
                flPlayViewLayoutParams.rightMargin = 0
                cardPlayView.layoutParams = flPlayViewLayoutParams
            }
        }
    }

    // 这些机型在横屏时不设置全屏标志
    private val isStrangePhone: Boolean
        get() {
            var isStrange = false
            // Device names are compared ignoring case. Two entries also require a matching
            // manufacturer.
            if ("mx5".equals(Build.DEVICE, ignoreCase = true) ||
                    "Redmi Note2".equals(Build.DEVICE, ignoreCase = true) ||
                    "Z00A_1".equals(Build.DEVICE, ignoreCase = true) ||
                    "hwH60-L02".equals(Build.DEVICE, ignoreCase = true) ||
                    "hermes".equals(Build.DEVICE, ignoreCase = true) ||
                    ("V4".equals(Build.DEVICE, ignoreCase = true) && "Meitu".equals(Build.MANUFACTURER, ignoreCase = true)) ||
                    "m1metal".equals(Build.DEVICE, ignoreCase = true) && "Meizu".equals(Build.MANUFACTURER, ignoreCase = true)) {
                isStrange = true
            }
            // Logs the device and the result each time the property is read.
            VcPlayerLog.e("devuser ", " Build.Device = " + Build.DEVICE + " , isStrange = " + isStrange)

            return isStrange
        }

    override protected fun onDestroy() {
        if (mAliyunVodPlayerView != null) {
            // The player is stopped and destroyed before super.onDestroy, then hidden.
            mAliyunVodPlayerView.onStop()
            mAliyunVodPlayerView.onDestroy()
            mAliyunVodPlayerView.visibility = View.INVISIBLE
        }
        super.onDestroy()
    }

    /**
     * 跟随播放器的切换播放页面联动
     * */
    private fun onPlayViewModeChange(isSmallMode : Boolean){
        // Full screen hides every view around the player and lets the player show its own title
        // bar; small mode shows them again, the recommendations only when there are some.
        if(!isSmallMode){
            mAliyunVodPlayerView.setTitleBarCanShow(true)
            toolbar.visibility = View.GONE
            llInfoContainer.visibility = View.GONE
            llNextVideoContainer.visibility = View.GONE
            divider.visibility = View.GONE
        }else{
            mAliyunVodPlayerView.setTitleBarCanShow(false)
            toolbar.visibility = View.VISIBLE
            llInfoContainer.visibility = View.VISIBLE
            llNextVideoContainer.visibility = if (Checker.isNotEmpty(mAdapter?.mData)) View.VISIBLE else View.GONE
            divider.visibility = View.VISIBLE
        }
    }

    /**
     * 播放停止回调
     * */
    private fun onStoppedPlay(){

    }

}
