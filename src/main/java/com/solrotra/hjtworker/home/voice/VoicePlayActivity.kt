/*
 * Plays one training video in an Aliyun player view, loaded by the "id" extra. For an unfinished
 * lesson, while Constants.Cont.CHECK_FACE_SERVICE is on, it also watches the viewer through the
 * camera. The detail response fills mData, which drives the text views, the flow-application
 * button, the praise state and whether seeking and looping are allowed. While the camera is
 * watching, a 3 s timer takes snapshots and passes them to the bound FaceCheckService2 binder, and
 * EventBus events report detections back. At the end of playback the camera and service are
 * released, the user must pass a face match, and the returned token goes to setVoiceCheckEnd,
 * which marks the lesson complete.
 */
package com.solrotra.hjtworker.home.voice

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.alivc.player.VcPlayerLog
import com.aliyun.vodplayer.media.AliyunLocalSource
import com.aliyun.vodplayer.media.AliyunVidSts
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.aliyun.vodplayerview.constants.PlayParameter
import com.aliyun.vodplayerview.utils.ScreenUtils
import com.aliyun.vodplayerview.view.control.ControlView
import com.aliyun.vodplayerview.widget.AliyunScreenMode
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.android.framework.extension.toActivity
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.DateCountPair
import com.solrotra.hjtworker.domain.LogTask
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.domain.Voice
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.RxTimerUtil2
import com.solrotra.hjtworker.util.SharedPreXML
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.dialog.ApplyLLDialog
import com.solrotra.hjtworker.widget.dialog.CautionDialog
import com.solrotra.hjtworker.widget.dialog.ComfirmPhoneDialog
import com.solrotra.hjtworker.widget.dialog.NormalDialog
import com.google.gson.Gson
import com.welrivik.faceCheck.FaceCheckService2
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.umeng.analytics.MobclickAgent

import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_gjt_voice_play.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 培训视频播放界面
 */
class VoicePlayActivity : MyBaseActivity(), ServiceConnection {


    /**
     * Built once, on the first call to showApplyDialog, and refilled from mData each time it
     * opens.
     */
    private var mApplyLLDialog: ApplyLLDialog?=null
    /**
     * Lesson detail from getVoiceDetail. It stays null until that request succeeds, so the click
     * handlers check it first, while most other methods use !! and assume it has loaded.
     */
    private var mData: Voice?=null
    /**
     * Lesson id taken from the launching intent; it is sent as trainLessonId or id in every
     * request made here.
     */
    private var mId=""
    /**
     * Stays empty until showView copies videoUrl into it; setPlaySource reads it afterwards.
     */
    private var mUrl=""
    private var mExitDialog: NormalDialog?=null
    private var mCheckFaceAgainDialog: NormalDialog?=null
    /**
     * Cleared whenever the retry dialog is shown and set again only by that dialog's two buttons.
     * This lets its dismiss listener tell a button press from any other dismissal and reopen the
     * dialog in the latter case.
     */
    private var isCanDismissCheckFaceAgainDialog=true
    private var mCautionDialog: CautionDialog? =null//人脸识别提示框
    var imgCount = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_voice_play
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        // The detail request starts first, before the player exists. initAliyunPlayerView then
        // fixes PLAY_PARAM_TYPE to "localSource", which setPlaySource in showView relies on.
        getIntentData()

        initTitle()
        initView()
        initAliyunPlayerView()
        registerEventBus()
    }



    private fun initView(){

        // A click before the detail has loaded does nothing. Afterwards the choice follows
        // wasApplyFlow, which applyFlow sets to 1 on success, so later clicks open the detail
        // screen instead of the form.
        layoutBtn.setOnClickListener {
            if(mData == null){
                return@setOnClickListener
            }

            if(mData!!.wasApplyFlow == 0){//未申请
                showApplyDialog()
            }else{//已申请，跳转到流量申请详情界面
                val intent= Intent()
                intent.putExtra("id",mId)
                toActivity(ApplyLLDetailActivity::class.java,intent)
            }
        }

        // imgStop is the overlay play button shown by setStopViewIsShow. Tapping it starts
        // playback, and the play-status listener then hides the overlay.
        imgStop.setOnClickListener {
            mAliyunVodPlayerView.start()
        }

        layoutDZ.setOnClickListener {
            updateDz()
        }

    }

    /**
     * Toggles the praise on the server. The response's isPraise and praiseCount replace the local
     * state rather than flipping it locally, so the view always follows the server. The analytics
     * event is sent only when the result is praised, so removing a praise sends none. A failure
     * only closes the loading dialog and shows a toast.
     */
    private fun updateDz(){
         showLoadingDialog()
        val params= HashMap<String,String>()
        params["trainLessonId"] = mId
        NetWorkUtil.create().saveOrUpdate(params).call({
           dismissLoadingDialog()
           if(it.data!=null){
               setDzView(it.data!!.isPraise)
               textDZCount.text=it.data!!.praiseCount

               if(it.data!!.isPraise && mData!=null){
                   val params = HashMap<String, String>()
                   params["trainLessonId"] = mId
                   params["trainLessonName"] = mData!!.name
                   MobclickAgent.onEvent(this@VoicePlayActivity, Constants.Cont.EVENT_ID_STUDY_VOICE_DZ, params)
               }
           }
        },{
         dismissLoadingDialog()
            toast(it.message)
        })
    }

    /**
     * Two states only: the highlight colour and clicked icon when praised, grey text and the plain
     * icon otherwise. showView passes "1"==wasPraise; updateDz passes the server's flag.
     */
    private fun setDzView(isDz: Boolean){

        if(isDz){
            textDZCount.setTextColor(resources.getColor(R.color.color_FFFE294C))
            imgDz.setImageResource(R.mipmap.gjt_ico_dz_click)
        }else{
            textDZCount.setTextColor(resources.getColor(R.color.color_999999))
            imgDz.setImageResource(R.mipmap.gjt_ico_dz)
        }
    }

    /**
     * The launching intent must carry an "id" string extra. loadData starts at once, before the
     * title, views and player are set up.
     */
    private fun getIntentData(){
        mId=intent.getStringExtra("id")
        loadData()
    }

    /**
     * On success mData is replaced and showView redraws everything. On failure mData stays null, a
     * toast appears and the screen keeps its unfilled layout.
     */
    private fun loadData(){
        showLoadingDialog()
        NetWorkUtil.create().getVoiceDetail(mId).call({
          dismissLoadingDialog()
            mData=it.data
            showView()
        },{
          dismissLoadingDialog()
            toast(it.message)
        })
    }

    /**
     * Renders mData. It runs after each successful detail load and again after applyFlow, so each
     * step here is repeated then, including the view analytics event.
     */
    private fun showView(){

        val params = HashMap<String, String>()
        params["trainLessonId"] = mId
        params["trainLessonName"] = mData!!.lessonName
        MobclickAgent.onEvent(this, Constants.Cont.EVENT_ID_STUDY_VOICE_COUNT, params)


        textClassName.text=mData!!.lessonName
        textSeeCount.text=mData!!.learnCount
        textDZCount.text=mData!!.praiseCount

        textDesc.text=mData!!.descrition
        textPushTime.text=mData!!.crtTime+" 发布"

        mUrl=mData!!.videoUrl

        // Hidden when proName is empty. Otherwise it shows an HTML line with the name in blue
        // brackets followed by grey text.
        if(StringUtil.isEmpty(mData!!.proName)){
            textProName.visibility=View.GONE
        }else{
            textProName.visibility=View.VISIBLE
            var str=String.format("<font color=\"#009BFF\">【%s】</font><font color=\"#666666\">内部课程</font>",mData!!.proName)
            textProName.text=Html.fromHtml(str)
        }
        if(mData!!.wasApplyFlow == 0){
            layoutBtn.setBackgroundResource(R.mipmap.gjt_btn_sqxxzsll)
            btnApply.text="申请学习专属流量"
        }else{
            layoutBtn.setBackgroundResource(R.drawable.bg_voice_green)
            btnApply.text="流量申请进度查询"

        }

        mAliyunVodPlayerView.setCoverUri(mData!!.videoPicUrl)

        setPlaySource()

       setDzView("1"==mData!!.wasPraise)


        // Only an unfinished lesson with the check service switched on is monitored. Seeking and
        // looping are turned off so the video must play through, and the camera starts. In every
        // other case seeking and replay are allowed and no camera is used.
        if (mData!!.isComplete == 0 && Constants.Cont.CHECK_FACE_SERVICE) {//未学完
            mAliyunVodPlayerView.setAbleSeetTo(false)//设置是否可以快进与拖
            mAliyunVodPlayerView.setCirclePlay(false)//视频学习完成后，重新播放
            initCameraView()
        } else {
            mAliyunVodPlayerView.setAbleSeetTo(true)//设置是否可以快进与拖
            mAliyunVodPlayerView.setCirclePlay(true)//视频学习完成后，重新播放

        }

        // flowIsOpen decides whether the flow-application button appears at all. wasApplyFlow only
        // chooses its background and text.
        if(mData!!.flowIsOpen){//流量申请开启
            layoutBtn.visibility=View.VISIBLE
        }else{
            layoutBtn.visibility=View.GONE
        }

    }

    /**
     * The dialog's listener validates the number. An empty number, or one failing
     * StringUtil.isMobile, shows a toast and keeps the dialog open. A valid one closes it and asks
     * for confirmation in showComfirnDialog, which is the only path to applyFlow.
     */
    private fun showApplyDialog(){
        if(mApplyLLDialog==null){
            mApplyLLDialog= ApplyLLDialog(this)
            mApplyLLDialog!!.setOnClickListener(object:ApplyLLDialog.OnClickListener{
                override fun onConfrimClick(mobile: String) {
                    if(StringUtil.isEmpty(mobile) || !StringUtil.isMobile(mobile)){
                        toast("请输入正确的手机号")
                    }else{
                        mApplyLLDialog?.dismiss()
                        showComfirnDialog(mobile)
                    }
                }

            })
        }

           mApplyLLDialog?.dismiss()
        // The fields are refreshed on every open, so changes to mData show the next time. Filling
        // in the name requires a logged-in user because of the !! on getUserInfo().
        mApplyLLDialog!!.setClassName(mData?.lessonName).setClassTime(mData?.videoDuration).setll("${mData?.flow.toString()} MB(广西省内流量)").setName(LoginUtil.getUserInfo()!!.name)

        mApplyLLDialog?.show()

    }



    private fun showComfirnDialog(mobile : String){

        ComfirmPhoneDialog.Builder(this)
            .setMessage(mobile)
            .setNegativeButton("取消",DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
            })
            .setPositiveButton("确定",DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                applyFlow(mobile)
            })
            .create().show()

    }

    /**
     * Sends the mobile number with the lesson id. On success it records the analytics event and
     * opens ApplyLLDetailActivity with the same id. On failure it closes the loading dialog and
     * shows the message.
     */
    private fun applyFlow(mobile:String){
          showLoadingDialog()

        val params= HashMap<String,String>()
        params["mobile"] = mobile
        params["id"] = mId
        NetWorkUtil.create().applyFlow(params).call({

            // The flag is updated locally without reloading. showView() runs in full again: it
            // re-sends the view event and re-sets the play source (the camera monitoring is not
            // set up twice) before moving to the details screen.
            mData!!.wasApplyFlow=1
            showView()

            val params = HashMap<String, String>()
            params["trainLessonId"] = mId
            params["trainLessonName"] = mData!!.lessonName
            MobclickAgent.onEvent(this, Constants.Cont.EVENT_ID_APPLY_LIU_LIANG, params)

            val intent= Intent()
            intent.putExtra("id",mId)
            toActivity(ApplyLLDetailActivity::class.java,intent)

        },{
          dismissLoadingDialog()
            toast(it.message)
        })

    }



    /**
     * The toolbar's own title is blanked so only the centred text shows. Swipe-back is disabled
     * and the navigation icon goes through showExitDialog, the same as the back key, so every exit
     * passes the same check.
     */
    private fun initTitle(){
        toolbar.title = ""
        textCenterTitle.text = "视频培训"

        this.setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
        setSwipeBackEnable(false)
        this.toolbar.setNavigationOnClickListener {
            showExitDialog()
        }
    }



    /**
     * Called once the player has prepared. Since auto-play is off, the overlay play button appears
     * so the user can start playback.
     */
    private fun onPreparedPlay() {
        //设置暂停播放按钮可见
        setStopViewIsShow(true)

        dismissLoadingDialog()
    }

    /**
     * For a monitored, unfinished lesson the steps run in order: leave full screen, unbind the
     * service and stop the camera once, stop the player, cancel the snapshot timer, then ask for
     * the face match. isUnBindService blocks a second unbind and later keeps onResume from
     * restarting the player and camera. logViewVideoTask runs on every completion, monitored or
     * not.
     */
    private fun onCompletionPlay() {
        LogUtils.d("播放结束  isUnBindService = $isUnBindService  isInitCameraView = $isInitCameraView")
        toast("播放结束")
        if (Constants.Cont.CHECK_FACE_SERVICE) {
            if (mData!!.isComplete == 0) {
                if(mAliyunVodPlayerView.screenMode == AliyunScreenMode.Full){
                    mAliyunVodPlayerView.changeScreenMode(AliyunScreenMode.Small)
                }
                if(!isUnBindService){
                    if (isInitCameraView) {//初始化了摄像头监控
                        LogUtils.d("播放结束  onCompletion  unbindService")
                        unbindService(this)
                        isUnBindService = true
                        stopCameraView()
                    }
                }
                mAliyunVodPlayerView.onStop()
                mRxTimer?.cancel()
                showNeedCheckFaceDialog()
            }
        }
        //视频学习完成打卡，统计培训一次
        logViewVideoTask()
    }

    /**
     * 视频学习完成打卡，统计当天的培训次数
     */
    private fun logViewVideoTask(){
        //首先读取记录的培训次数
        val key = "LOG_VIEW_TRAIN_" + (LoginUtil.getUserInfo()?.idNum ?: "")
        // One counter per user, keyed by idNum, stored as Gson JSON of a DateCountPair with a
        // "yyyyMMdd" date.
        val content = SharedPreXML(App.app).getString(key)


        // Worked example: a stored pair dated today with count 2 becomes 3. A pair dated an
        // earlier day, unreadable JSON or no stored value all start over at today with count 1.
        var pair: DateCountPair? = null
        if (Checker.isNotEmpty(content)) {
            try {
                pair = Gson().fromJson(content, DateCountPair::class.java)
                val isSameDay = DateUtil.isSameDay(DateUtil.toDate(pair!!.date), Date())//上次保存时间与今天比较
                if (isSameDay) {
                    pair.count = pair.count + 1
                } else {
                    pair = DateCountPair(DateUtil.toString(Date(), "yyyyMMdd"), 1)
                }
            } catch (e: Exception) {
                pair = DateCountPair(DateUtil.toString(Date(), "yyyyMMdd"), 1)
                e.printStackTrace()
            }
        } else {
            pair = DateCountPair(DateUtil.toString(Date(), "yyyyMMdd"), 1)
        }

        //保存培训次数
        SharedPreXML(App.app).setString(key, Gson().toJson(pair).toString())

        // taskCount is always 1, and taskContent carries the day's running count after this
        // completion. The event goes out under LOG_TASK, a code this activity's own subscriber
        // does not handle.
        val taskLog= LogTask()
        taskLog.taskCode="SAFE_TRAINING_VIDEO"
        taskLog.memberId=LoginUtil.memberInfo?.memberId ?: ""
        taskLog.taskTime=System.currentTimeMillis().toString()
        taskLog.taskCount=1
        taskLog.taskContent=pair!!.count

        EventBus.getDefault().post(MessageEvent(EventCode.LOG_TASK,"",taskLog))

    }



    private fun onStoppedPlay() {
    }

    /**
     * The play icon, its label and the dimmed background always change visibility together.
     */
    private fun setStopViewIsShow(isShow: Boolean){
        if(isShow){
            imgStop.visibility= View.VISIBLE
            textStop.visibility= View.VISIBLE
            viewBg.visibility= View.VISIBLE
        }else{
            imgStop.visibility= View.GONE
            textStop.visibility= View.GONE
            viewBg.visibility= View.GONE
        }

    }

    /**
     * Opens the face-match screen chosen by FaceSwitchUtil.faceType with type "1004". The outcome
     * comes back in onActivityResult.
     */
    private fun toCheckFaceActivity() {
        val intent = Intent()
        intent.putExtra("type", "1004")
        toActivityForResult(ConstantsActivity.Cont.REUQEST_FACE_MATCH, FaceSwitchUtil.faceType,intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_FACE_MATCH, including a cancelled check, reopens the retry
        // dialog. requestCode is not checked, so returning from the settings screen (10004) also
        // lands here. A passed check hands its token on, as event 2008 does.
        if (ConstantsActivity.Cont.RESULT_FACE_MATCH != resultCode) {
            showToCheckFaceAgainDialog()
        } else {
            setVoiceCheckEndCount=0
            setVoiceCheckEnd(data?.getStringExtra("faceToken"))
        }
    }

    /**
     * 请求权限
     */
    private fun requestPermission() {
        // Below Android M the camera permission is granted at install, so it goes straight on. On
        // M and above, needPermission with request code 1 answers through onPermissionSuccess or
        // onPermissionFail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.d("zc", "需要请求权限")
            needPermission(1, Manifest.permission.CAMERA)
        } else {
            LogUtils.d("zc", "不需要请求权限")
            toCheckFaceActivity()
        }
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        toCheckFaceActivity()
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        showDialogForPermission()
    }



    /**
     * The positive button opens this app's system details page so the camera permission can be
     * granted there.
     */
    private fun showDialogForPermission() {
        NormalDialog.Builder(this)
            .setMessage("该功能需要获取手机相机的权限才能使用")
            .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
            })
            .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                var mIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                mIntent.data = Uri.fromParts("package", packageName, null)
                startActivityForResult(mIntent, 10004)
            })
            .create().show()
    }



         /**
          * Keeps the binder for snapshot delivery. Frames taken before the connection arrives find
          * mBinder null and are dropped by the ?. call. onServiceDisconnected leaves mBinder
          * unchanged.
          */
         override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
             mBinder = service as FaceCheckService2.FaceCheckBinder?

        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }


    var mBinder: FaceCheckService2.FaceCheckBinder?=null

    private var isInitCameraView = false
    /**
     * Set to true only in onCompletionPlay after unbinding. onResume, startCameraView and
     * onDestroy check it so the player and camera are not restarted, and unbindService is not
     * called on a connection Android no longer holds.
     */
    private var isUnBindService = false
    /**
     * Created only in initCameraView, so for unmonitored lessons it stays null and every ?. call
     * on it does nothing.
     */
    private var mRxTimer: RxTimerUtil2?=null

    private fun initCameraView() {
        // showView runs again after applyFlow: the camera, its listener, the bind and the timer
        // are set up once only.
        if (isInitCameraView) return
        mRxTimer= RxTimerUtil2()
        isInitCameraView = true
        cameraView.setPlaySounds(false)
        cameraView.setJpegQuality(80)
        cameraView.start()
        initService()
        // Each snapshot, taken with the shutter sound off at JPEG quality 80, is decoded into a
        // compressed bitmap and handed to the bound service through setData.
        cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(jpeg: ByteArray) {
                CameraUtils.decodeBitmapCompress(jpeg, CameraUtils.BitmapCallback {
                    mBinder?.setData(it)
                })
            }
        })
    }

    private fun initService(){
        bindService(Intent(this,FaceCheckService2::class.java),this, Context.BIND_AUTO_CREATE)
    }



    private fun initAliyunPlayerView() {


        //保持屏幕常亮
        mAliyunVodPlayerView.setKeepScreenOn(true)
        //设置播放的类型：
        //  本地播放 PLAY_PARAM_TYPE = "localSource"
        //  点播VidSts 播放 PLAY_PARAM_TYPE = "vidsts"
        PlayParameter.PLAY_PARAM_TYPE = "localSource"
        //设置播放的地址
        PlayParameter.PLAY_PARAM_URL = mUrl

        // The path and limits (60*60 = 3600 s, 300 MB) are passed, but the first argument false
        // keeps caching off.
        val cacheUrl =Environment.getExternalStorageDirectory().absolutePath +  "/test_save_cache"


        //不开启缓存功能
        mAliyunVodPlayerView.setPlayingCache(false, cacheUrl, 60 * 60 /*时长, s */, 300 /*大小，MB*/)
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue)

        mAliyunVodPlayerView.setOnPreparedListener(object : IAliyunVodPlayer.OnPreparedListener {
            override fun onPrepared() {
                this@VoicePlayActivity.onPreparedPlay()
            }
        })
        mAliyunVodPlayerView.setOnCompletionListener(object : IAliyunVodPlayer.OnCompletionListener {
            override fun onCompletion() {
                this@VoicePlayActivity.onCompletionPlay()
            }
        })
        mAliyunVodPlayerView.setOnStoppedListener(object : IAliyunVodPlayer.OnStoppedListener {
            override fun onStopped() {
                this@VoicePlayActivity.onStoppedPlay()
            }
        })
        // The player's screen-mode button decides which title bar shows: small mode shows the
        // activity toolbar, full screen shows the player's own bar.
        mAliyunVodPlayerView.setOnScreenModeClickListener2(object :AliyunVodPlayerView.OnScreenModeClickListener2{
            override fun changeScreen(mode: AliyunScreenMode?) {
                this@VoicePlayActivity.setTitleViewVisiable(mode == AliyunScreenMode.Small)
            }

        })

       // When the player shows its tips dialog, the overlay play button is hidden so the two do
       // not stack. The view is looked up again by id at that moment.
       mAliyunVodPlayerView.setOnTipsDialogVisableListener(object :AliyunVodPlayerView.OnTipsDialogVisableListener {
            override fun isShow(isShow: Boolean) {
                if(isShow){
            val  imgStop = findViewById<ImageView>(R.id.imgStop)
                    if(imgStop.visibility == View.VISIBLE){
                        this@VoicePlayActivity.setStopViewIsShow(false)
                    }
                }
            }

        })

        // The overlay is visible only when nothing is playing and no tips dialog is open. Every
        // other state hides it, and an error hides it too.
        mAliyunVodPlayerView.setOnPlayStatusListener(object: ControlView.OnPlayStatusListener{
            override fun onPlayStatusChange(state: ControlView.PlayState) {
                if(state == ControlView.PlayState.NotPlaying && !mAliyunVodPlayerView.tipsDialogShow){
                    this@VoicePlayActivity.setStopViewIsShow(true)
                }else{
                    this@VoicePlayActivity.setStopViewIsShow(false)
                }
            }

        })

        mAliyunVodPlayerView.setOnErrorListener(object: IAliyunVodPlayer.OnErrorListener {
            override fun onError(errorCode: Int, errorEvent: Int, errorMsg: String) {
                this@VoicePlayActivity.setStopViewIsShow(false)
            }

        })

        mAliyunVodPlayerView.disableNativeLog()//隐藏播放器日志框

        mAliyunVodPlayerView.setTitleBarCanShow(false)//隐藏标题栏
        mAliyunVodPlayerView.setControlBarCanShow(true)

        //默认不自动播放
        mAliyunVodPlayerView.setAutoPlay(false)

    }

    /**
     * 设置播放源
     */
    private fun setPlaySource() {

        // Only the local-source branch is reached here, because initAliyunPlayerView fixes the
        // type. The URL is copied from mUrl again because initAliyunPlayerView stored the value
        // mUrl had before the detail loaded. An rtmp URL gets an empty title.
        if ("localSource" == PlayParameter.PLAY_PARAM_TYPE) {
            val builder = AliyunLocalSource.AliyunLocalSourceBuilder()
            PlayParameter.PLAY_PARAM_URL = mUrl
            builder.setSource(PlayParameter.PLAY_PARAM_URL)

            val uri = Uri.parse(PlayParameter.PLAY_PARAM_URL)
            if ("rtmp" == uri.scheme) {
                builder.setTitle("")
            }
            val localSource = builder.build()
            if (mAliyunVodPlayerView != null) {
                mAliyunVodPlayerView.setLocalSource(localSource)
            }
        } else if ("vidsts" == PlayParameter.PLAY_PARAM_TYPE) {
            // Reads the vid and credentials from PlayParameter's static fields; nothing in this
            // activity sets them.
            val vidSts = AliyunVidSts()
            vidSts.vid = PlayParameter.PLAY_PARAM_VID
            vidSts.acId = PlayParameter.PLAY_PARAM_AK_ID
            vidSts.akSceret = PlayParameter.PLAY_PARAM_AK_SECRE
            vidSts.securityToken = PlayParameter.PLAY_PARAM_SCU_TOKEN
            if (mAliyunVodPlayerView != null) {
                mAliyunVodPlayerView.setVidSts(vidSts)
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // The layout is fixed first so the player matches the current orientation. The player
        // resumes only while monitored playback has not already ended.
        updatePlayerViewMode()
        if (mAliyunVodPlayerView != null && !isUnBindService) {
            mAliyunVodPlayerView.onResume()
        }
        startCameraView()
    }

    private fun startCameraView() {
        if (isInitCameraView && !isUnBindService) {
            cameraView.start()
            LogUtils.d("开启摄像头监控")
        }
    }

    private fun stopCameraView() {
        cameraView.stop()
        LogUtils.d("关闭摄像头监控")
    }

    override fun onPause() {
        super.onPause()
        // The camera stops whenever the activity leaves the foreground. startCameraView in
        // onResume restarts it only while monitoring is still active.
        stopCameraView()
    }

    override fun onStop() {
        super.onStop()
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onStop()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePlayerViewMode()
    }

    /**
     * 调整横竖屏播放器大小
     */
    private fun updatePlayerViewMode() {
        if (mAliyunVodPlayerView != null) {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                mAliyunVodPlayerView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                val params = mAliyunVodPlayerView.layoutParams as ConstraintLayout.LayoutParams
                //竖屏时的播放器高度，需要根据实际需要进行修改
                params.height = (ScreenUtils.getWidth(this) * 9.0f / 16).toInt()
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The listed devices keep their status and navigation bars in landscape, but the
                // player still fills the screen.
                if (!isStrangePhone) {
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    mAliyunVodPlayerView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                }
                val params = mAliyunVodPlayerView.layoutParams as ConstraintLayout.LayoutParams
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    /**
     * 横屏时不设置全屏标志的机型
     */
    private val isStrangePhone: Boolean
        get() {
            // Compares Build.DEVICE case-insensitively against a fixed list; two entries also
            // require a matching manufacturer. It is evaluated and logged on every access.
            val isStrange = (Build.DEVICE.equals("mx5",true) || Build.DEVICE.equals("Redmi Note2",true) || Build.DEVICE.equals("Z00A_1",true)
                    || Build.DEVICE.equals("hwH60-L02",true) || Build.DEVICE.equals("hermes",true)
                    || (Build.DEVICE.equals("V4",true) && Build.MANUFACTURER.equals("Meitu",true))
                    || (Build.DEVICE.equals("m1metal",true) && Build.MANUFACTURER.equals("Meizu",true)))
            VcPlayerLog.e("lfj1115 ", " Build.Device = " + Build.DEVICE + " , isStrange = " + isStrange)
            return isStrange
        }

    /**
     * The player is stopped and destroyed first. The service is unbound only if it was bound and
     * onCompletionPlay has not unbound it already. The timer is cancelled and every dialog held in
     * a field is dismissed before super.onDestroy, so no window outlives the activity.
     */
    override fun onDestroy() {
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onStop()
            mAliyunVodPlayerView.onDestroy()
           mAliyunVodPlayerView.visibility = View.INVISIBLE
        }

        cameraView.destroy()
        if (isInitCameraView && !isUnBindService) {
            LogUtils.d("视频  onDestroy  unbindService")
            unbindService(this)
        }
        mRxTimer?.cancel()
        dismissLoadingDialog()
        mExitDialog?.dismiss()
        mCheckFaceAgainDialog?.dismiss()
        mCautionDialog?.dismiss()
        mApplyLLDialog?.dismiss()
        super.onDestroy()
    }



    /**
     * 设置topView显示
     *
     * @param show 是否显示
     */
    private fun setTitleViewVisiable(show: Boolean) {
        if (show) {

            mAliyunVodPlayerView.setTitleBarCanShow(false)
            // Exactly one of the two title bars is visible at a time.
            this@VoicePlayActivity.toolbar.visibility=View.VISIBLE
        } else {
            mAliyunVodPlayerView.setTitleBarCanShow(true)
            this@VoicePlayActivity.toolbar.visibility=View.GONE
        }
    }


    //===============================================================eventbus================
    @Subscribe(threadMode = ThreadMode.MAIN,priority = 100,sticky = true)
    fun event(msg: MessageEvent){
        // Sticky with priority 100 on the main thread, so registering also delivers the latest
        // sticky MessageEvent. Codes other than these three are ignored, including the
        // FACE_RELEASE2_SUCCESS this activity posts itself.
        when(msg.code){
            EventCode.FACE_CHECK_SKDK_INIT_SUCCESS2->{
               // The service's init signal is what starts the periodic snapshots; the camera alone
               // does not.
               startCaptureSnapshot()
            }
            EventCode.ON_CHECK_FACE_SUCCESS_END->{//截图结束
                mCautionDialog?.dismiss()
                // A token delivered by this event follows the same path as one from
                // onActivityResult: the counter is reset, allowing one automatic retry.
                setVoiceCheckEndCount=0
                setVoiceCheckEnd(msg.data as String)
            }
            EventCode.FACE_CHECK2->{//人脸检测完成
                // The message must hold the detection count as a decimal integer. With zero faces
                // the player stops, and snapshots pause as well, because the timer captures only
                // while the player is Started.
                val detections=msg.message.toInt()
                if(detections>=1){
                    //如果检测到人脸
                    LogUtils.d("检测到人脸")
                }else {
                    LogUtils.d("没有检测到脸")
                    mAliyunVodPlayerView.onStop()
                    toast("检测不到人脸，学习期间请不要离开。",Toast.LENGTH_LONG)

                }
            }
        }
    }

    /**
     * Every caller resets it to 0, which allows exactly one automatic retry per token.
     */
    private var setVoiceCheckEndCount=0
    private var mCode:String?=null
    /**
     * code must be non-null (the !! below), and mCode keeps it for the retry. Trace: the first
     * failure raises the count to 1 and resends while the loading dialog stays up; a second
     * failure closes it and shows the message. Success sets isComplete to 1, so showExitDialog no
     * longer asks. It then posts VOICE_CHECK_END with the lesson id and shows the credit dialog.
     */
    private fun setVoiceCheckEnd(code: String?) {
        showLoadingDialog()
        mCode=code
        NetWorkUtil.create().setVoiceCheckEnd(mData!!.tluId,code!!).call({
            dismissLoadingDialog()
          if(mData!=null){
              mData!!.isComplete=1

              val params = HashMap<String, String>()
              params["tluId"] = mData!!.tluId
              params["trainLessonId"] = mData!!.id
              params["trainLessonName"] = mData!!.lessonName
              MobclickAgent.onEvent(this@VoicePlayActivity, Constants.Cont.EVENT_ID_COMPLETE_STUDY_VOICE, params)

          }

            EventBus.getDefault().post(MessageEvent(EventCode.VOICE_CHECK_END,"视频状态修改，获得学分",mData!!.id))

            showXueFenDialog()

        },{

            if(setVoiceCheckEndCount == 0){//只允许重试一次
               setVoiceCheckEndCount++
                setVoiceCheckEnd(mCode)
            }else{
            dismissLoadingDialog()
            toast(it.message)
             }

        })


    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled on key-up and consumed, so the activity never closes without going
        // through showExitDialog.
        if(keyCode == KeyEvent.KEYCODE_BACK && event!=null  && event.action == KeyEvent.ACTION_UP){
            showExitDialog()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun showExitDialog(){
        // It asks only when leaving would drop a monitored, unfinished lesson. "Exit" finishes,
        // and the other button just closes the dialog. The dialog is built once and reused.
        if(mData!=null && mData!!.isComplete==0 && Constants.Cont.CHECK_FACE_SERVICE){

            if(mExitDialog == null){
                mExitDialog= NormalDialog.Builder(this@VoicePlayActivity)
                    .setMessage("培训视频尚未播放完，退出将不计入学习结果")
                    .setNegativeButton("退出",DialogInterface.OnClickListener { dialog, which ->
                        dialog?.dismiss()
                        finish()
                    })
                    .setPositiveButton("继续观看",DialogInterface.OnClickListener { dialog, which ->
                        dialog?.dismiss()
                    })
                    .create()
            }

            mExitDialog?.setCanceledOnTouchOutside(false)
            mExitDialog?.show()
        }else{
            finish()
        }

    }

    private fun showToCheckFaceAgainDialog(){
        isCanDismissCheckFaceAgainDialog=false
        // With no detail, or a completed lesson, the activity simply finishes. "去确认" posts the
        // sticky release event before opening the face-match screen.
        if(mData!=null && mData!!.isComplete==0){
            if(mCheckFaceAgainDialog == null){
                mCheckFaceAgainDialog= NormalDialog.Builder(this@VoicePlayActivity)
                    .setMessage("观看视频完毕，学习者需确认与账号本人一致，否则将不计入学习结果")
                    .setNegativeButton("退出",DialogInterface.OnClickListener { dialog, which ->
                        isCanDismissCheckFaceAgainDialog=true
                        dialog?.dismiss()
                        finish()
                    })
                    .setPositiveButton("去确认",DialogInterface.OnClickListener { dialog, which ->
                        isCanDismissCheckFaceAgainDialog=true
                        EventBus.getDefault().postSticky(MessageEvent(EventCode.FACE_RELEASE2_SUCCESS,"已经释放人脸识别资源了"))
                        dialog?.dismiss()
                        toCheckFaceActivity()
                    })
                    .create()
                mCheckFaceAgainDialog!!.setOnDismissListener {
                    if(!isCanDismissCheckFaceAgainDialog){
                        showToCheckFaceAgainDialog()
                    }
                }
            }

            mCheckFaceAgainDialog?.setCanceledOnTouchOutside(false)
            mCheckFaceAgainDialog?.show()
        }else{
            finish()
        }

    }


    /**
     * Shown at the end of a monitored lesson. Its button starts the chain requestPermission,
     * onPermissionSuccess, toCheckFaceActivity, onActivityResult.
     */
    private fun showNeedCheckFaceDialog() {
        var isShow = true
        if(mCautionDialog ==null){
            mCautionDialog= CautionDialog(this)
            if(mCautionDialog!!.isShowing){
                mCautionDialog!!.dismiss()
            }
            mCautionDialog!!.setMessage("观看视频完毕，学习者需确认与账号本人一致，否则将不计入学习结果")
            mCautionDialog!!.setButtonText("去确认")
            mCautionDialog!!.setOnClickListener(object : CautionDialog.OnClickListener{
                override fun onClick() {
                    isShow = false
                    mCautionDialog?.dismiss()
                    requestPermission()
                }

            })

            // Dismissing without pressing the button leaves isShow true and leads to the retry
            // dialog. The button sets it to false, so requestPermission() runs instead. The dialog
            // is built once, so this listener reads the isShow of the call that created it.
            mCautionDialog!!.setOnDismissListener {
                if (isShow) {
                    showToCheckFaceAgainDialog()
                }
            }
        }

        mCautionDialog!!.setCanceledOnTouchOutside(false)
        mCautionDialog?.show()
    }

    private fun showXueFenDialog(){
        // An empty or "0" lessonPeriod calls finish() at once, with no dialog.
        if(!StringUtil.isEmpty(mData!!.lessonPeriod)){
            if("0"==mData!!.lessonPeriod){
               finish()
               return
            }
        }else{
            finish()
            return
        }
        // Otherwise the dialog shows lessonPeriod and the date from DateUtil.getNextDate(), and
        // its button finishes the activity.
        val cautionDialog=CautionDialog(this)
        cautionDialog.setMessage("学习完成，获得累计"+mData!!.lessonPeriod+"课时，有效期至${DateUtil.getNextDate()}。请再接再厉！")
        cautionDialog.setButtonText("确认")
        cautionDialog.setOnClickListener(object : CautionDialog.OnClickListener{
            override fun onClick() {
                finish()
            }

        })

        cautionDialog.setCanceledOnTouchOutside(false)
        cautionDialog.show()

    }

    /**
     * 开启定时截图
     */
     private fun startCaptureSnapshot(){
         LogUtils.d("开启计时")
         // Cancelling first keeps repeated init events from stacking timers. Every 3000 ms a
         // snapshot is taken only while the player is Started, so a paused or stopped video is not
         // captured.
         mRxTimer?.cancel()
         mRxTimer?.interval(3000,object : RxTimerUtil2.IRxNext{
             override fun doNext(number: Long) {

                 if(mAliyunVodPlayerView.playerState== IAliyunVodPlayer.PlayerState.Started){//在播放状态之中
                     cameraView.captureSnapshot()
                 }
             }

         })
     }

}
