/*
 * Shows a team-invite screen: the intent's team id drives a team-info request, and its result
 * fills the text views and then builds a QR code on an io thread, which is shown on the main
 * thread. The isComplete flag is set only once that bitmap arrives, and it gates both the save and
 * share buttons. Saving snapshots layoutContent to a file and refreshes the album; sharing saves a
 * fresh snapshot through a dialog that is created lazily and reused. While the activity is
 * resumed, the window brightness is forced to full, and it is restored on pause.
 */
package com.solrotra.hjtworker.home.team

import android.graphics.Bitmap
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.GjtTeam
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.CapturePictureUtils
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.PictureUtil
import com.solrotra.hjtworker.util.ShareMultiImageToWeChatUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.dialog.ShareDialogView
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_gjt_invite_jion_team.*

import java.io.File
import java.net.URLEncoder

class InviteJoinTeamActivity : MyBaseActivity() {
    /**
     * Holds the system brightness read in onResume so that onPause can restore it; it is on the
     * 0..255 scale that setWindowBrightness expects.
     */
    private var mBrightness = 0
    /**
     * Kept when the intent has no teamId or an empty one; the screen then closes after the toast
     * and loadData never requests with this value.
     */
    private var mTeamId = "B848438135B14053AB4A3FF84BCDC989"
    private var mShareDialog : ShareDialogView? = null
    /**
     * Set to true only in the QR observer's onNext and never reset, so a failed request leaves
     * both buttons showing the wait toast.
     */
    var isComplete = false

    override fun enabledImmersionBar(): Boolean {
        return false
    }
    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_invite_jion_team
    }

    /**
     * getIntentData may call finish, and the isFinishing check stops loadData from requesting
     * without a valid id; initOnClick still runs either way.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        // 获取上个页面传过来的参数
        getIntentData()
        // 初始化头部
        initTitle()
        // 获取数据
        if (!isFinishing) loadData()
        // 初始按钮点击事件
        initOnClick()
    }

    override fun onResume() {
        super.onResume()
        // Reads the system setting rather than the window attribute, so the value stays the user's
        // own level even after the override below.
        mBrightness = getScreenBrightness()
        setWindowBrightness(255)
    }

    override fun onPause() {
        super.onPause()
        setWindowBrightness(mBrightness)
    }

    /**
     * 获取当前屏幕亮度
     */
    private fun getScreenBrightness(): Int {
        // Returns 125 when the setting has no value.
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 125)
    }

    /**
     * 设置当前屏幕亮度
     */
    private fun setWindowBrightness(brightness: Int) {
        val window = this.window
        val layoutParams = window.attributes
        // Maps 0..255 onto the window's 0.0..1.0 fraction; for example, 255 gives 1.0f and 125
        // gives about 0.49f.
        layoutParams.screenBrightness = brightness / 255.0f
        window.attributes = layoutParams
    }

    /**
     * 初始获取intent参数
     */
    private fun getIntentData() {
        // A missing extra and an empty string both fall through to the else branch.
        if(intent.hasExtra("teamId") && StringUtil.isNotEmpty(intent.getStringExtra("teamId"))){
            mTeamId = intent.getStringExtra("teamId")!!
        }else{
            toast("获取班组id失败，请稍后重试")
            finish()
        }
    }

    /**
     * 点击事件
     */
    private fun initOnClick() {
        // 保存图片
        btnSave.setOnClickListener {
            if(!isComplete){
                toast("二维码暂未加载完成，请稍后~")
            }else{
                saveImage()
            }
        }

        // 分享
        btnShare.setOnClickListener {
            if(!isComplete){
                toast("二维码暂未加载完成，请稍后~")
            }else{
                share()
            }
        }

    }

    /**
     * 保存图片
     */
    private fun saveImage(isShow : Boolean = true) : File{
        showLoadingDialog()
        // 截图内容区域
        val bitmap = CapturePictureUtils.snapshotByLinearLayout(layoutContent)
        // 保存图片
        val file = PictureUtil.saveBitmap(bitmap, "inviteJoinTeam")
        // 更新图库
        PictureUtil.updateAlbum(this, file)
        if (isShow){
            toast("保存成功，请前往手机相册查看。", Toast.LENGTH_LONG)
        }
        dismissLoadingDialog()
        return file
    }

    /**
     * 分享邀请图片
     */
    private fun share() {
        showShareDialog()
    }

    /**
     * 显示分享弹窗
     */
    private fun showShareDialog() {
        // The dialog and its listener are built only on the first tap; later taps reuse them.
        if(mShareDialog == null){
            mShareDialog = ShareDialogView(this)
            mShareDialog?.setOnClickListener(object : ShareDialogView.OnClickListener {
                override fun onClick(type: String) {
                    mShareDialog?.dismiss()
                    // Any type other than "QQ" goes to the WeChat friend share, and each share
                    // first saves a new snapshot.
                    when(type){
                        "QQ" -> ShareMultiImageToWeChatUtil.shareImageToQQ(this@InviteJoinTeamActivity, saveImage(false))
                        else -> ShareMultiImageToWeChatUtil.shareWechatImageFriend(this@InviteJoinTeamActivity, saveImage(false))
                    }
                }
            })
        }
        mShareDialog?.show()
    }

    /**
     * 获取数据
     */
    private fun loadData() {
        showLoadingDialog()
        // On success, setView receives it.data, which may be null; on failure, only the message is
        // shown and isComplete stays false.
        call(NetWorkUtil.create().getTeamInfo(mTeamId), {
            dismissLoadingDialog()
            setView(it.data)
        },{
            dismissLoadingDialog()
            toast(it.message)
        })

    }

    /**
     * 数据显示
     */
    private fun setView(gjtTeam: GjtTeam?) {
        // With no team data there is nothing to encode, so the screen closes.
        if(gjtTeam == null){
            toast("获取班组信息失败，请重试")
            finish()
            return
        }
        textName.text = gjtTeam.userName
        textTeamName.text = gjtTeam.teamName
        textTeamManageName.text = gjtTeam.headName
        // For example, teamNum 12 displays as "12人".
        textPeopleCount.text = "${gjtTeam.teamNum}人"
        setCodeImg(gjtTeam)
    }

    /**
     * 生成二维码图片
     */
    private fun setCodeImg(gjtTeam: GjtTeam) {
        // map is the JSON payload of the QR code, and teamInfo is serialized into the url that map
        // carries.
        val map = hashMapOf<String, String>()
        val teamInfo = hashMapOf<String, Any?>()
        map["type"] = "qrcode"
        map["action"] = "openH5"
        map["teamId"] = "${gjtTeam.teamId}"
        teamInfo["headerName"] = gjtTeam.headName
        teamInfo["teamId"] = gjtTeam.teamId
        teamInfo["teamName"] = gjtTeam.teamName
        teamInfo["teamNum"] = gjtTeam.teamNum
        teamInfo["userId"] = gjtTeam.userId
        teamInfo["userName"] = gjtTeam.userName
        var url = Constants.Cont.webHost + "applyJoinTeam?data="
        // After URL-encoding, colons and commas are turned back into literals; for example,
        // {"teamId":"x"} becomes %7B%22teamId%22:%22x%22%7D.
        url += URLEncoder.encode(Gson().toJson(teamInfo), "utf-8").replace("%3A", ":")
                .replace("%2C", ",") + "&from=app"
        map["url"] = url

        val observable = Observable.create<Bitmap>{
            // Encodes the JSON of map into a 350-pixel QR bitmap; subscribeOn below keeps this
            // work off the main thread.
            it.onNext(QRCodeEncoder.syncEncodeQRCode(Gson().toJson(map), 350))
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Bitmap> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Bitmap) {
                        // The image is set before the flag is raised, and both happen on the main
                        // thread, so a button tap never sees the flag set without an image.
                        imgEWM.setImageBitmap(t)
                        isComplete = true
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }

                })
    }

    /**
     * 设置标题栏内容
     */
    private fun initTitle() {
        // The title is cleared before setSupportActionBar so that the action bar shows no default
        // label.
        toolbar.title = ""
        setSupportActionBar(toolbar)
        //初始化沉浸式
        immersionBar.titleBar(toolbar).statusBarDarkFont(false).navigationBarColor("#ffffff").init()
    }
}
