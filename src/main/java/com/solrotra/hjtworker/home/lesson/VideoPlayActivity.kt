/*
 * Plays a lesson video in an embedded Aliyun VOD player and, when the screen was opened for a
 * course, reports each finished video to the server and moves on to the next unfinished one. The
 * intent supplies either a course as JSON (course mode) or a single video as JSON; course-only
 * steps are gated on mCourse being non-null, while single-video mode just plays and closes. Player
 * callbacks drive a stop overlay, a local face check that runs during playback, and, on
 * completion, an optional face verification whose token goes out with the finish report.
 * mPlayingVideo and mIsPlayFinish are the shared state: playNext replaces the video and resets the
 * flag, and setPlaySource must run after it so the player loads the new URL. Lifecycle methods
 * pass resume, stop and destroy on to the player and start or stop the face check.
 */
package com.solrotra.hjtworker.home.lesson

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.alivc.player.VcPlayerLog
import com.aliyun.vodplayer.media.AliyunLocalSource
import com.aliyun.vodplayer.media.AliyunVidSts
import com.aliyun.vodplayerview.constants.PlayParameter
import com.aliyun.vodplayerview.utils.ScreenUtils
import com.aliyun.vodplayerview.view.control.ControlView
import com.aliyun.vodplayerview.widget.AliyunScreenMode
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.utils.PermissionRequest
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.Course
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.domain.Video
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.ViewHelper
import com.solrotra.hjtworker.widget.dialog.CautionDialog
import com.solrotra.hjtworker.widget.dialog.NormalDialog
import com.solrotra.hjtworker.widget.dialog.tdialog.OnDialogDestroyListener
import com.solrotra.hjtworker.widget.dialog.tdialog.OnDialogInitListener
import com.solrotra.hjtworker.widget.dialog.tdialog.TDialog
import com.google.gson.Gson
import java.io.File
import org.greenrobot.eventbus.EventBus

class VideoPlayActivity : MyBaseActivity() {

    /**
     * Values written to mPlayStatus: NONE when a source is set, PLAYING on resume or seek, PAUSE
     * from pausePlay, STOP from onStop and onDestroy.
     */
    companion object {
        const val NONE = 0
        const val PLAYING = 1
        const val PAUSE = 2
        const val STOP = 3
    }

    /**
     * 播放状态
     */
    var mPlayStatus = NONE

    /**
     * 正在播放的课程
     */
    private var mCourse: Course? = null

    /**
     * 当前播放的视频
     */
    private var mPlayingVideo: Video? = null

    /**
     * 当前播放状态
     */
    private var mPlayState: ControlView.PlayState = ControlView.PlayState.NotPlaying

    /**
     * 是否播放结束
     */
    private var mIsPlayFinish = false

    /**
     * Created lazily and reused, so repeated calls show the same caution dialog instead of
     * stacking new ones.
     */
    private var mCautionDialog: CautionDialog? = null
    private var mCheckFaceAgainDialog: NormalDialog? = null
    /**
     * Guards the re-show loop in showToCheckFaceAgainDialog: while false, dismissing that dialog
     * opens it again; only its two buttons set it back to true.
     */
    private var isCanDismissCheckFaceAgainDialog = true

    /**
     * Stays null unless a course was passed, the face-check service constant is on and camera
     * permission was granted; every use goes through ?. so without it face checking is silently
     * skipped.
     */
    private var mLocalCheckFace: LocalCheckFace? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_video_play
    }

    /**
     * Order matters: the intent must be parsed first, because the title reads mPlayingVideo and
     * the player setup reads its URL.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        getDataFromIntent()
        initTitle()
        initClick()
        initAliyunPlayerView()
        if (mCourse != null && Constants.Cont.CHECK_FACE_SERVICE) {
            requestPermission(object : PermissionRequest.PermissionRequestListener {
                override fun onDenied() {
                    toast("扫脸服务需要获取摄像头权限")
                }

                override fun onGranted() {
                    mLocalCheckFace = LocalCheckFace(this@VideoPlayActivity)
                }
            }, Manifest.permission.CAMERA)

        }
    }

    /**
     * 获取传递过来的对象
     */
    private fun getDataFromIntent() {
        //获取课程的信息
        val lessonDetail = intent.getStringExtra("lessonDetail")
        // Gson returns null for a missing (null) extra, so an intent without "lessonDetail" leaves
        // mCourse null and falls through to single-video mode.
        mCourse = Gson().fromJson(lessonDetail, Course::class.java)
        //当前播放的视频
        if (mCourse != null) {
            // Resumes the course at its first unfinished video; if every video is already complete
            // this is null and the player gets an empty URL.
            mPlayingVideo = getFirstUnCompleteVideo()
        } else {
            //获取播放视频
            val video = intent.getStringExtra("video")
            if (Checker.isNotEmpty(video)) {
                mPlayingVideo = Gson().fromJson(video, Video::class.java)
            }
        }
    }

    /**
     * 从课程数据中获取未学习完成的第一条视频
     */
    private fun getFirstUnCompleteVideo(): Video? {
        // Linear scan in course order, returning the first video whose isComplete() is false, or
        // null when there is no course or all are complete.
        var video: Video? = null
        if (mCourse == null) return video
        for (current in mCourse!!.videos) {
            if (!current.isComplete()) {
                video = current
                break
            }
        }
        return video
    }

    /**
     * 获取当前正在播放的课程ID
     */
    private fun getCourseId(): String {
        // Empty-string fallback keeps the request map non-null; in practice it is only read in
        // course mode, where mCourse is set.
        return mCourse?.courseId ?: ""
    }

    /**
     * 获取当前播放视频的url
     */
    private fun getPlayingVideoUrl(): String {
        // An empty string is what reaches the player source when no video was resolved.
        return mPlayingVideo?.videoUrl ?: ""
    }

    private fun initTitle() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's own title is blanked so only the centred TextView shows the video name.
        toolbar.title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = mPlayingVideo?.videoName
        setSupportActionBar(toolbar)
        immersionBar
            .titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)
            .init()
        // Swipe-back is turned off so leaving always goes through onFinish and its landscape and
        // quit-dialog handling.
        setSwipeBackEnable(false)
        toolbar.setNavigationOnClickListener {
            onFinish()
        }
    }

    private fun initClick() {
        // The stop overlay button has two roles: after completion it re-runs the completion flow
        // (for example when face verification was not finished), otherwise it resumes playback and
        // restarts face checking.
        findViewById<ImageView>(R.id.imgStop).setOnClickListener {
            if (mIsPlayFinish) {
                onCompletionPlay()
            } else {
                findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).start()
                mLocalCheckFace?.startCheckFace()
            }
        }
    }

    private fun initAliyunPlayerView() {
        //获取AliyunVodPlayerView
        val aliyunVodPlayerView = findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView)
        //保持屏幕常亮
        aliyunVodPlayerView.setKeepScreenOn(true)
        //播放参数类型 -> 本地播放
        PlayParameter.PLAY_PARAM_TYPE = "localSource"
        //本地播放的参数设置
        PlayParameter.PLAY_PARAM_URL = getPlayingVideoUrl()
        //SD卡中的path （这里仅作为参考）
        val sdDir: File = Environment.getExternalStorageDirectory()
        // The cache directory is built from the external storage root and handed to the player's
        // cache setting on the next line.
        val mCacheDir: String = sdDir.absolutePath + File.separator + "test_save_cache"
        //设置缓存
        aliyunVodPlayerView.setPlayingCache(false, mCacheDir, 60 * 60, 300L)

        //设置主题
        aliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue)
        // Each player callback is routed to a private handler below: auto-play start begins face
        // checking, preparation shows the stop overlay, completion drives the verify-and-report
        // flow and a finished seek resumes playback.
        aliyunVodPlayerView.setOnAutoPlayListener {
            onAutoPlay()
        }
        aliyunVodPlayerView.setOnPreparedListener {
            onPreparedPlay()
        }
        aliyunVodPlayerView.setOnCompletionListener {
            onCompletionPlay()
        }
        aliyunVodPlayerView.setOnStoppedListener {
            onStoppedPlay()
        }
        aliyunVodPlayerView.setOnSeekCompleteListener {
            onSeekComplete()
        }
        //播放状态变化
        aliyunVodPlayerView.setOnPlayStatusListener { playState: ControlView.PlayState ->
            onPlayStateChange(playState)
        }

        //屏幕模式切换后回调
        aliyunVodPlayerView.setOnScreenModeClickListener2 {
            //小窗口模式
            if (it === AliyunScreenMode.Small) {
                // Small mode shows the activity toolbar; full mode hides it and lets the player's
                // own title bar show instead.
                setTitleViewVisiable(true)
            } else {
                setTitleViewVisiable(false)
            }

        }
        //提示框显示时隐藏停止视图
        aliyunVodPlayerView.setOnTipsDialogVisableListener { isShow: Boolean ->
            if (isShow) {
                // Only hides the overlay when it is visible; hiding it does not depend on the
                // tip's content, and a hidden tip does not bring it back.
                if (findViewById<ImageView>(R.id.imgStop).visibility == View.VISIBLE) {
                    setStopViewIsShow(false)
                }
            }
        }
        aliyunVodPlayerView.setOnErrorListener { _, _, _ ->
            //出错时隐藏停止视图
            setStopViewIsShow(false)
        }
        //播放源设置
        setPlaySource()
        //禁用原生日志
        aliyunVodPlayerView.disableNativeLog()
        //隐藏播放器标题栏，显示控制栏
        aliyunVodPlayerView.setTitleBarCanShow(false)
        aliyunVodPlayerView.setControlBarCanShow(true)
        //自动播放
        aliyunVodPlayerView.setAutoPlay(true)
        // Seeking is only enabled for a video that is already complete; with no video (a course
        // whose videos are all complete, or no "video" extra) it stays off.
        aliyunVodPlayerView.setAbleSeetTo(mPlayingVideo?.isComplete() == true)
    }

    /**
     * 设置停止View是否显示
     */
    private fun setStopViewIsShow(isShow: Boolean) {
        if (isShow) {
            findViewById<ImageView>(R.id.imgStop).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textStop).visibility = View.VISIBLE
            findViewById<View>(R.id.viewBg).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.imgStop).visibility = View.GONE
            findViewById<TextView>(R.id.textStop).visibility = View.GONE
            findViewById<View>(R.id.viewBg).visibility = View.GONE
        }
    }

    /**
     * 设置播放源
     */
    private fun setPlaySource() {
        // Builds a local source from the current video URL; it is rerun by playNext, which is why
        // the URL is re-read here rather than trusting the value set during init.
        if ("localSource" == PlayParameter.PLAY_PARAM_TYPE) {
            val aliyunLocalSourceBuilder = AliyunLocalSource.AliyunLocalSourceBuilder()
            PlayParameter.PLAY_PARAM_URL = getPlayingVideoUrl()
            aliyunLocalSourceBuilder.setSource(PlayParameter.PLAY_PARAM_URL)
            val rtmp = Uri.parse(PlayParameter.PLAY_PARAM_URL)
            if ("rtmp" == rtmp.scheme) {
                aliyunLocalSourceBuilder.setTitle("")
            }
            val aliyunLocalSource = aliyunLocalSourceBuilder.build()
            if (findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView) != null) {
                findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).setLocalSource(aliyunLocalSource)
            }
            // Resets the status to NONE because a new source has not started yet.
            mPlayStatus = NONE
        } else if ("vidsts" == PlayParameter.PLAY_PARAM_TYPE) {
            val aliyunVidSts = AliyunVidSts()
            aliyunVidSts.setVid(PlayParameter.PLAY_PARAM_VID)
            aliyunVidSts.setAcId(PlayParameter.PLAY_PARAM_AK_ID)
            aliyunVidSts.setAkSceret(PlayParameter.PLAY_PARAM_AK_SECRE)
            aliyunVidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN)
            if (findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView) != null) {
                findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).setVidSts(aliyunVidSts)
            }
        }
    }

    private fun onStoppedPlay() {
        LogUtils.d("播放停止")
    }

    /**
     * 自动播放开始后启动人脸检测
     */
    private fun onAutoPlay() {
        LogUtils.d("开始自动播放")
        // Face checking starts with the automatic playback start, so it runs only while a video
        // actually plays.
        mLocalCheckFace?.startCheckFace()
    }

    /**
     * 准备播放后
     */
    private fun onPreparedPlay() {
        LogUtils.d("准备播放")
        setStopViewIsShow(true)
    }

    /**
     * Setting mIsPlayFinish first makes a later tap on the stop overlay repeat this flow rather
     * than restart the finished video.
     */
    private fun onCompletionPlay() {
        mIsPlayFinish = true
        if (mCourse != null) {
            if (Constants.Cont.CHECK_FACE_SERVICE) {
                try {
                    // Frees the camera held by the local face check before another screen is
                    // opened for verification; a failure is only logged so the flow still
                    // continues.
                    mLocalCheckFace?.let {
                        it.releaseCamera()
                    }
                } catch (e: Exception) {
                    LogUtils.e(e.toString())
                }
                // With the face-check service on, the finish report waits for a matched face
                // token; with it off the report is sent at once with an empty token.
                toCheckFaceActivity()
            } else {
                finishWatchVideo("")
            }
        } else {
            //如果是全屏模式，则切换到小屏模式
            val aliyunVodPlayerView = findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView)
            // Drops out of full screen before finishing single-video mode, so the activity does
            // not close while the player is still in full-screen mode.
            if (aliyunVodPlayerView.screenMode === AliyunScreenMode.Full) {
                aliyunVodPlayerView.changeScreenMode(AliyunScreenMode.Small)
            }
            finish()
        }
    }

    private fun toCheckFaceActivity() {
        // Camera permission is asked again here; on denial only a toast appears and the video
        // stays unreported until the stop overlay is tapped again.
        requestPermission(object : PermissionRequest.PermissionRequestListener {
            override fun onDenied() {
                toast("扫脸服务需要获取摄像头权限")
            }

            override fun onGranted() {
                //去验证
                val intent = Intent()
                intent.putExtra("type", "1004")
                toActivityForResult(FaceSwitchUtil.faceType, intent, StartForResultManager.StartForResultCallback { resultCode, data ->
                    if (resultCode == ConstantsActivity.Cont.RESULT_FACE_MATCH) {
                        val faceToken = data.getStringExtra("faceToken")!!
                        //界面获取到faceToken，开始相关业务
                        finishWatchVideo(faceToken)
                    }
                })

            }
        }, Manifest.permission.CAMERA)
    }

    /**
     * Marks the video complete locally before the request, so playNext will skip it even if the
     * user later cancels out of the retry dialog.
     */
    internal fun finishWatchVideo(faceToken: String) {
        mPlayingVideo?.let {
            it.setComplete(true)
            showLoadingDialog()
            val map = HashMap<String, String?>().also { map ->
                map["courseId"] = getCourseId()
                map["videoId"] = it.videoId
                map["faceToken"] = faceToken
            }
            // Inside the success callback `it` is the server response, not the video captured by
            // the outer let.
            NetWorkUtil.create().finishWatchVideo(map).call({
                dismissLoadingDialog()
                // When the response carries a score, a message with the score and its formatted
                // expiry date is shown, and the next video plays only after that dialog's button;
                // with no score the next video starts at once.
                if (Checker.isNotEmpty(it.data?.obtainScore)) {
                    val dateString = DateUtil.toString(it.data!!.scoreInvalidTime, "yyyy年MM月dd日")
                    showFinishWatchVideoMessage("学习完成，获得${it.data?.obtainScore}个学分，学分有效期至${dateString}。请再接再厉！")
                } else {
                    playNext()
                }
            }, {
                dismissLoadingDialog()
                // A failed request offers a retry that resends the same face token, so the user
                // does not need to verify again.
                showFinishWatchError("网络异常，是否重试？", faceToken)
            })
        }
    }

    /**
     * Picks the next unfinished video from the course; because finishWatchVideo already marked the
     * current one complete, it is not picked again.
     */
    internal fun playNext() {
        mPlayingVideo = getFirstUnCompleteVideo()
        if (mPlayingVideo == null) {
            //没有剩余的要修完的视频了，显示课程完成的对话框
            showLessonCompleteDialog()
        } else {
            // The next video is not watched yet: a tap on the stop overlay plays it.
            mIsPlayFinish = false
            setPlaySource()
            findViewById<TextView>(R.id.textCenterTitle).text = mPlayingVideo!!.videoName
        }
    }

    private fun showFinishWatchVideoMessage(message: String) {
        // The dialog cannot be cancelled, so its positive button, which dismisses it and calls
        // playNext, is the only way forward.
        TDialog.builder(this, R.layout.dialog_caution)
            .onDialogInitListener(object : OnDialogInitListener {
                override fun convert(helper: ViewHelper, dialog: TDialog) {
                    helper.setOnClickListener(View.OnClickListener { v ->
                        dialog.dismiss()
                        when (v!!.id) {
                            R.id.btn_positive -> {
                                //修下一条
                                playNext()
                            }
                        }
                    }, R.id.btn_positive)
                    helper.setText(R.id.tv_message, message)
                }
            })
            .onDialogDestoryListener(object : OnDialogDestroyListener {
                override fun onDestroy(helper: ViewHelper, dialog: TDialog) {

                }
            })
            .setGravity(Gravity.CENTER)
            .setCancelable(false)
            .show()
    }

    private fun showFinishWatchError(message: String, faceToken: String) {
        // Cancel closes the activity; retry calls finishWatchVideo again with the same token and
        // shows a fresh loading dialog.
        NormalDialog.Builder(this)
            .setMessage(message)
            .setNegativeButton("取消") { _, _ ->
                finish()
            }
            .setPositiveButton("重试") { _, _ ->
                finishWatchVideo(faceToken)
            }.create().show()
    }

    private fun onSeekComplete() {
        // Playback is restarted explicitly after every seek, so seeking while paused also resumes
        // the video.
        findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).start()
        mPlayStatus = PLAYING
    }

    /**
     * 播放状态变化的监听
     * @param playState 当前播放状态
     */
    private fun onPlayStateChange(playState: ControlView.PlayState) {
        LogUtils.d("playState -> ", playState.name)
        // The stop overlay follows the state: visible for NotPlaying and hidden for every other
        // state.
        mPlayState = playState
        if (playState == ControlView.PlayState.NotPlaying) {
            setStopViewIsShow(true)
        } else {
            setStopViewIsShow(false)
        }
    }

    override fun onBackPressed() {
        // The system back key takes the same path as the toolbar arrow.
        onFinish()
    }

    /**
     * 设置标题的显示隐藏
     * @param isShow 是否显示
     */
    private fun setTitleViewVisiable(isShow: Boolean) {
        if (isShow) {
            findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).setTitleBarCanShow(false)
            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        } else {
            findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).setTitleBarCanShow(true)
            findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        }
    }

    /**
     * 返回处理：横屏时切回竖屏，否则退出
     */
    private fun onFinish() {
        // Only an orientation this activity requested as landscape is undone here; a landscape
        // layout from rotating the device does not match and goes straight to exit.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            if (mCourse != null) {
                // Course mode asks before leaving because leaving mid-video loses progress on it;
                // single-video mode closes directly.
                showQuitDialog()
            } else {
                finish()
            }
        }
    }

    private fun showQuitDialog() {
        // Playback is paused while the dialog is up; choosing cancel restarts it and sets the
        // status back to PLAYING.
        pausePlay()
        TDialog.builder(this, R.layout.dialog_exit_watch_video)
            .onDialogInitListener(object : OnDialogInitListener {
                override fun convert(helper: ViewHelper, dialog: TDialog) {
                    helper.setOnClickListener(View.OnClickListener { v ->
                        dialog.dismiss()
                        when (v!!.id) {
                            R.id.tv_ok -> {
                                finish()
                            }
                            else -> {
                                findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).start()
                                mPlayStatus = PLAYING
                            }
                        }
                    }, R.id.tv_ok, R.id.tv_cancel)
                }
            })
            .setGravity(Gravity.CENTER)
            .setCancelable(false)
            .show()
    }


    private fun showLessonCompleteDialog() {
        // Shown when no unfinished video remains; its only button finishes the activity and
        // touching outside does not close it.
        NormalDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("课程学习完成")
            .setPositiveButton("好的") { dialog, _ ->
                finish()
                dialog?.dismiss()
            }
            .setCanceledOnTouchOutside(false)
            .create().show()
    }

    private fun showNeedCheckFaceDialog() {
        if (mCautionDialog == null) {
            mCautionDialog = CautionDialog(this)
            var isNeedCheckFaceAgain = true
            mCautionDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
                it.setMessage("观看视频完毕，学习者需确认与账号本人一致，否则将不计入学习结果")
                it.setButtonText("去确认")
                it.setOnClickListener(object : CautionDialog.OnClickListener {
                    override fun onClick() {
                        isNeedCheckFaceAgain = false
                        mCautionDialog?.dismiss()
                        toCheckFaceActivity()
                    }
                })
                if (isNeedCheckFaceAgain) {
                    //启动新的验证Dialog，无限验证
                    it.setOnDismissListener {
                        if (isNeedCheckFaceAgain) {
                            showToCheckFaceAgainDialog()
                        }
                    }
                }
            }
        }
        mCautionDialog?.let {
            it.setCanceledOnTouchOutside(false)
        }
        mCautionDialog?.show()
    }

    /**
     * While the current video is unfinished this dialog keeps reappearing on dismiss until one of
     * its buttons is used: exit finishes the activity and confirm posts a sticky release event
     * before opening face verification.
     */
    private fun showToCheckFaceAgainDialog() {
        isCanDismissCheckFaceAgainDialog = false
        mPlayingVideo?.let {
            if (!it.isComplete()) {
                //没有完成则提示
                if (mCheckFaceAgainDialog == null) {
                    mCheckFaceAgainDialog = NormalDialog.Builder(this)
                        .setMessage("观看视频完毕，学习者需确认与账号本人一致，否则将不计入学习结果")
                        .setNegativeButton("退出") { dialog, _ ->
                            isCanDismissCheckFaceAgainDialog = true
                            dialog?.dismiss()
                            finish()
                        }
                        .setPositiveButton("去确认") { dialog, _ ->
                            isCanDismissCheckFaceAgainDialog = true
                            //通知人脸识别资源已释放
                            EventBus.getDefault().postSticky(MessageEvent(EventCode.FACE_RELEASE2_SUCCESS, "已经释放人脸识别资源了"))
                            dialog?.dismiss()
                            toCheckFaceActivity()
                        }.create()
                    mCheckFaceAgainDialog?.setOnDismissListener {
                        if (!isCanDismissCheckFaceAgainDialog) {
                            showToCheckFaceAgainDialog()
                        }
                    }
                }
                mCheckFaceAgainDialog?.setCanceledOnTouchOutside(false)
                if (!this.isFinishing) {
                    mCheckFaceAgainDialog?.show()
                }
                return
            }
        }
        // With no current video or a completed one there is nothing left to verify, so the
        // activity simply closes.
        finish()
    }


    /**
     * 暂停播放
     */
    private fun pausePlay() {
        findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).pause()
        // Only the status field changes; face checking keeps running while paused.
        mPlayStatus = PAUSE
    }

    override fun onDestroy() {
        //在activity销毁的时候做stop和release操作
        val aliyunVodPlayerView = findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView)
        if (aliyunVodPlayerView != null) {
            aliyunVodPlayerView.onStop()
            aliyunVodPlayerView.onDestroy()
            aliyunVodPlayerView.visibility = View.INVISIBLE
            mPlayStatus = STOP
        }
        dismissLoadingDialog()
        mCheckFaceAgainDialog?.dismiss()
        mCautionDialog?.dismiss()
        mLocalCheckFace?.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Layout is refreshed on every resume, since orientation may have changed while the
        // activity was in the background.
        updatePlayerViewMode()
        //在activity可见的时候做resume操作
        val aliyunVodPlayerView = findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView)
        if (aliyunVodPlayerView != null) {
            aliyunVodPlayerView.onResume()
            mPlayStatus = PLAYING
        }
        try {
            // INVISIBLE keeps the camera container's layout space while hiding it; a failure to
            // restart the face check is only logged so resuming still completes.
            findViewById<FrameLayout>(R.id.layoutCamera).visibility = View.INVISIBLE
            mLocalCheckFace?.startCheckFace()
        } catch (e: Exception) {
            LogUtils.e(e.toString())
        }
    }

    override fun onPause() {
        super.onPause()
        //在activity不可见时暂停人脸检测
        try {
            // Paired with onResume: the face check stops whenever the activity leaves the
            // foreground and restarts when it returns.
            mLocalCheckFace?.stopCheckFace()
        } catch (e: Exception) {
            LogUtils.e(e.toString())
        }
    }

    override fun onStop() {
        super.onStop()
        //在activity停止的时候做stop操作
        val aliyunVodPlayerView = findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView)
        if (aliyunVodPlayerView != null) {
            // The player is stopped here and resumed in onResume; it is released only in
            // onDestroy.
            aliyunVodPlayerView.onStop()
            mPlayStatus = STOP
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePlayerViewMode()
    }


    /**
     * 根据横竖屏调整播放器布局
     */
    private fun updatePlayerViewMode() {
        val aliyunVodPlayerView = findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView)
        if (aliyunVodPlayerView != null) {
            val configuration = resources.configuration
            val ori = configuration.orientation
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                //去除全屏显示
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                //显示状态栏
                aliyunVodPlayerView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                //竖屏时按 16:9 设置播放器高度
                val layoutParams = aliyunVodPlayerView.layoutParams as ConstraintLayout.LayoutParams
                // Portrait keeps a 16:9 box from the screen width, for example a width of 1080
                // gives 1080 * 9 / 16 = 607.5, truncated to 607.
                layoutParams.height = (ScreenUtils.getWidth(this) * 9f / 16).toInt()
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                // Listed devices skip the full-screen window flags and immersive system UI, but
                // still get the full-size player layout below.
                if (!isStrangePhone()) {
                    //设置全屏显示
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    //隐藏状态栏
                    aliyunVodPlayerView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
                //横屏时播放器铺满
                val layoutParams = aliyunVodPlayerView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    private fun isStrangePhone(): Boolean {
        // Because && binds tighter than ||, the "V4" and "m1metal" devices match only together
        // with their manufacturer, while the other device names match on the device name alone,
        // ignoring case.
        var isStrangePhone = (("mx5".equals(Build.DEVICE, ignoreCase = true)
            || "Redmi Note2".equals(Build.DEVICE, ignoreCase = true) || "Z00A_1".equals(Build.DEVICE, ignoreCase = true)
            || "hwH60-L02".equals(Build.DEVICE, ignoreCase = true) || "hermes".equals(Build.DEVICE, ignoreCase = true)
            || "V4".equals(Build.DEVICE, ignoreCase = true) && "Meitu".equals(Build.MANUFACTURER, ignoreCase = true))
            || "m1metal".equals(Build.DEVICE, ignoreCase = true) && "Meizu".equals(Build.MANUFACTURER, ignoreCase = true))
        // Logs the device name and the result so the choice can be checked on a given phone.
        VcPlayerLog.e("lfj1115 ", " Build.Device = " + Build.DEVICE + " , isStrange = " + isStrangePhone)
        return isStrangePhone
    }
}
