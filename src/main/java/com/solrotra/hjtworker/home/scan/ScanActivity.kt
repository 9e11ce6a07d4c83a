/*
 * Scans QR codes with a camera view and routes each decoded text by the mode read from the
 * launching intent. Health codes become a result-page URL, and team codes trigger a server check
 * before opening a web page. Other JSON with a url opens that page directly. The camera is started
 * in onStart, recognition in onResume, the camera stopped in onStop and the view released in
 * onDestroy. Each rejected or failed result calls startSpot so scanning resumes.
 */
package com.solrotra.hjtworker.home.scan

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.home.antiepidemic.HealthCodeScanResultActivity
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.android.synthetic.main.activity_scan.*

@SuppressLint("CheckResult")
class ScanActivity : MyBaseActivity(),QRCodeView.Delegate {

    // Values accepted in the "type" intent extra that selects how a scan result is handled.
    companion object Cont{
        //扫描健康码
         const val TYPE_HEALTH      = 0
        //扫描工作群的二维码
         const val TYPE_ADD_TEAM    = 1
    }

    // Changed only by handleFlashlight, so the button text and selected state stay in step with
    // the light.
    private var isOpenFlashlight = false

    // Any value other than TYPE_HEALTH is treated as a team code in onScanQRCodeSuccess.
    private var mType = TYPE_HEALTH


    override fun onInitView(savedInstanceState: Bundle?) {
        getIntentData()

        initZBarView()

        initClick()

    }


    private fun getIntentData(){
        mType = this.intent.getIntExtra("type", TYPE_HEALTH)
        if (mType != TYPE_HEALTH){
            // The scanning tip is shown only in health mode.
            textTips.visibility = View.INVISIBLE
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_scan
    }



    private fun initClick(){

        /**轻触照亮*/
        btnFlashlight.setOnClickListener {
            handleFlashlight()
        }

        /**返回*/
        imgClose.setOnClickListener {
            finish()
        }

    }



    /**打开关闭闪光灯*/
    private fun handleFlashlight(){
        // When the light is off, the first tap turns it on and sets the text to "轻触灭灯", and the
        // second tap reverses both.
        if (!isOpenFlashlight){
            zbarView.openFlashlight()
            btnFlashlight.text  = "轻触灭灯"
            btnFlashlight.isSelected  = true

        }else{
            zbarView.closeFlashlight()
            btnFlashlight.text  = "轻触照亮"
            btnFlashlight.isSelected  = false
        }
        // Flipped after the UI update, so the next tap takes the other branch.
        isOpenFlashlight = !isOpenFlashlight
    }


    /**初始化*/
    private fun initZBarView(){
        // Registers this activity to receive scan results and camera callbacks.
        zbarView.setDelegate(this)
    }

    override fun onStart() {
        super.onStart()
        //打开摄像头开始预览，但是并未开启识别
        zbarView.startCamera()
    }

    override fun onResume() {
        super.onResume()
        //开始识别
        zbarView.startSpot()
    }



    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds as feedback that a code was read.
        vibrator.vibrate(200)
    }

    /**扫描二维码成功*/
    override fun onScanQRCodeSuccess(result: String?) {
        vibrate()
        LogUtils.d("onScanQRCodeSuccess  =  $result")
        // Covers both null and empty text.
        if (!StringUtil.isNotEmpty(result)){
            //扫码为空
            toast("该二维码没有任何信息，请重新扫描")
            zbarView.startSpot()
            return
         }else{
            //扫码带有内容
            when (mType) {
                TYPE_HEALTH -> { //此二维码是健康码
                    dealHealthCode(result)
                }
                else -> {//此二维码是工作群二维码
                    // 非JSON的二维码（纯文本、链接）按空信息处理，只提示扫描结果
                    val bean : CodeDict= try { Gson().fromJson(result, CodeDict::class.java) } catch (e: JsonSyntaxException) { CodeDict() }
                    // A team id takes precedence over a url. For example, {"teamId":"7","url":"u"}
                    // goes to the team check, which opens "u" only after the check succeeds.
                    if (StringUtil.isNotEmpty(bean.teamId)){ //存在team的二维码
                        dealAddTeamCode(bean)
                    }else if (StringUtil.isNotEmpty(bean.url)){//存在外链的二维码
                        toWebViewActivity(bean.url!!)
                    }else{
                        // A code with neither field only shows its raw text.
                        toast("扫描结果为：$result")
                        zbarView.startSpot()
                    }
                }
            }
        }

    }

    // Opens the page without a title and finishes the scanner, so Back does not return here.
    private fun toWebViewActivity(url: String) {
        val intent = Intent()
        intent.putExtra("noTitle", true)
        intent.putExtra("url",url)
        toActivity(PublicWebActivity::class.java, intent)
        finish()
    }

    /**处理加入工作群的二维码*/
    private fun dealAddTeamCode(bean : CodeDict){
        if (bean == null){
            toast("班组信息异常")
            return
        }
        // The dialog is dismissed in both the success and failure callbacks.
        showLoadingDialog()
        //调用接口
        NetWorkUtil.create().addTeamCheck(bean.teamId!!).call(
                {
                    dismissLoadingDialog()
                    toWebViewActivity(bean.url!!)

                }, {
            dismissLoadingDialog()
                    toast(it.message)
                    // On failure the server message is shown and scanning resumes.
                    zbarView.startSpot()
                }
        )
    }

    /**健康码处理*/
    private fun dealHealthCode(result : String?){
        // 非JSON的二维码按没有codeId处理，提示重新扫描
        val bean=try { Gson().fromJson(result, Health::class.java) } catch (e: JsonSyntaxException) { Health() }
        // Both codeId and dueTime are required, and codeId is checked first.
        if (StringUtil.isEmpty(bean.codeId)){
            toast("该二维码没有codeId，请重新扫描")
            zbarView.startSpot()
            return
        }

        if (StringUtil.isEmpty(bean.dueTime)){
            toast("该二维码没有dueTime，请重新扫描")
            zbarView.startSpot()
            return
        }
        val intent = Intent()

        // With codeId "abc" and dueTime "d", this gives webHost +
        // "healthCodeScanResult?from=app&codeId=abc&dueTime=d".
        val destUrl = Constants.Cont.webHost + "healthCodeScanResult?from=app&codeId="+bean.codeId+"&dueTime="+bean.dueTime
        intent.putExtra("url",destUrl)
        intent.putExtra("title","健康码扫描结果")
        LogUtils.e("onScanQRCodeSuccess   url =  $destUrl")
        // Unlike toWebViewActivity, this does not finish the scanner.
        toActivity(HealthCodeScanResultActivity::class.java, intent)
    }


    override fun onScanQRCodeOpenCameraError() {

    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onStop() {
        // Stops the preview started in onStart before the superclass stops.
        zbarView.stopCamera()
        super.onStop()
    }


    override fun onDestroy() {
        // Releases the scan view when the activity is destroyed.
        zbarView.onDestroy()
        super.onDestroy()
    }


    // The no-argument Health() with empty fields is the fallback when the text is not JSON.
    data class Health(
        var codeId : String? = "",
        var dueTime : String? = ""
    )

    /**带有什么信息二维码MODEL*/
    data class CodeDict(
           var url  : String?="",
           var type     : String?="",
           var teamId   : String?="",// 工作固定班组id
           var action   : String?=""

     )
}
