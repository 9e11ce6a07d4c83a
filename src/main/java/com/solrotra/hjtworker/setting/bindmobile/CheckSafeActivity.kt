/*
 * Decides which identity check a user must pass before rebinding their phone number, runs that
 * check, then opens the bind screen. onInitView asks the server for a login-type check, and its
 * outcome goes to setView, which sets mType and shows at most one of three panels. The shared
 * mType then steers btnNext: it either binds directly or launches a face match whose token comes
 * back through onActivityResult to faceSafe. The SMS panel sends a code instead and verifies it
 * through mobileSafeCheck. Every successful path ends in toBindMobileActivity, which also finishes
 * this screen.
 */
package com.solrotra.hjtworker.setting.bindmobile

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.android.framework.extension.toActivity
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.ScanType
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.TimeButton

import kotlinx.android.synthetic.main.activity_check_safe.*

/**
 * type 1 需要绑定手机号
 * type 2 人脸识别
 * type 3 手机号验证
 */
class CheckSafeActivity : MyBaseActivity() {

    var TYPE_TO_BIND_MOBILE = 1
    var TYPE_TO_CHECK_FACE = 2
    var TYPE_TO_CHECK_MOBILE = 3
    // Stays 0 until setView runs, and while it is 0 a tap on btnNext only shows the wait toast.
    var mType = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_check_safe
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        // The reply to checkSafe arrives asynchronously, so mType can still be 0 when the
        // listeners below are attached.
        checkSafe()
        btnNext.setOnClickListener{
            if(mType == TYPE_TO_BIND_MOBILE){
                toBindMobileActivity()
            }else if (mType == TYPE_TO_CHECK_FACE){
                val intent = Intent()
                // The face screen picked by FaceSwitchUtil.faceType gets ScanType.TYPE_BIND_MOBILE
                // in the "type" extra, and its result is handled in onActivityResult.
                intent.putExtra("type", ScanType.TYPE_BIND_MOBILE)
                toActivityForResult(
                    ConstantsActivity.Cont.REUQEST_FACE_MATCH,
                    FaceSwitchUtil.faceType,
                    intent
                )
            }else{
                toast("请等待检测完成")
            }
        }
        initCheckMobileView()
    }

    private fun initCheckMobileView(){
        butonValidateCode.setOnItemClickListener(object :TimeButton.OnTimeClickListener{
            override fun onClick() {
                sendSms()
            }
        })
        btnNextMobile.setOnClickListener{
            mobileSafeCheck()
        }

        editTextValidateCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Enables btnNextMobile once the code has at least four characters: "123" keeps it
                // disabled and "1234" enables it.
                if(s != null && s.length >= 4){
                    enableBtnMobile(true)
                }else{
                    enableBtnMobile(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun sendSms(){
        showLoadingDialog()
        val phone = LoginUtil.USER_INFO!!.phone
        // The countdown starts before the request returns, and stopThread in the failure branch
        // halts it.
        butonValidateCode.startRun()
        NetWorkUtil.create().sendSms(phone,"REBIND_PHONE").call(
            {dismissLoadingDialog()
                toast("发送验证码成功")},
            {dismissLoadingDialog()
                toast(it.message)
                butonValidateCode.stopThread()})
    }

    private fun mobileSafeCheck(){
        showLoadingDialog()
        val mobile = LoginUtil.USER_INFO!!.phone
        val smsCode = editTextValidateCode.text.toString()
        // Sends the stored phone, the typed code and the same REBIND_PHONE purpose that sendSms
        // uses, and moves straight to binding on success.
        NetWorkUtil.create().mobileSafeCheck(mobile,smsCode,"REBIND_PHONE","WORKER_APP").call(
            {dismissLoadingDialog()
                toast("校验成功，请重新绑定手机号")
                toBindMobileActivity()},
        {dismissLoadingDialog()
           toast(it.message)})
    }

    private fun enableBtnMobile(isEnable:Boolean){
        btnNextMobile.isEnabled = isEnable
        if(isEnable){
            btnNextMobile.setTextColor(resources.getColor(R.color.white))
        }else{
            btnNextMobile.setTextColor(resources.getColor(R.color.color_B9B9B9))
        }
    }

    private fun toBindMobileActivity(){
        toActivity(BindMobileActivity::class.java)
        // Finishing removes this screen from the back stack, so pressing back on the bind screen
        // does not return here.
        finish()
    }

    private fun checkSafe(){
        // Any success counts as the "0" case and any failure as null, so the response body is
        // never read here.
        NetWorkUtil.create().loginTypeCheck().call(
            {setView("0")},
            {setView(null)}
        )
    }

    private fun setView(data: String?){
        // Only "0" skips the check and goes straight to binding; in every other case the stored
        // user record picks the check.
        if(data != null && "0" == data){
            mType = TYPE_TO_BIND_MOBILE
        }else{
            val user_info = LoginUtil.USER_INFO
            if(user_info == null){
                finish()
                return
            }
            if(StringUtil.isNotEmpty(user_info.phone)){
                mType = TYPE_TO_CHECK_MOBILE
            }
            // This runs after the phone test, so an ID number wins: a user with both a phone and
            // an idNum gets the face check. With neither, mType keeps its old value, which is 0 on
            // the first call, and no panel is shown.
            if(StringUtil.isNotEmpty(user_info.idNum)){
                mType = TYPE_TO_CHECK_FACE
            }
        }


        // Everything is hidden first so that only the chosen panel becomes visible.
        layoutChecking.visibility = View.GONE
        layoutSafe.visibility = View.GONE
        layoutToCheckFace.visibility = View.GONE
        layoutMoblie.visibility = View.GONE
        btnNext.visibility = View.GONE
        textCenterTitle.setText("验证")
        if(mType == TYPE_TO_BIND_MOBILE){
            layoutSafe.visibility = View.VISIBLE
            btnNext.visibility = View.VISIBLE
        }else if(mType == TYPE_TO_CHECK_MOBILE){
            layoutMoblie.visibility = View.VISIBLE
            editTextMobile.setText(StringUtil.phoneFormat(LoginUtil.USER_INFO!!.phone))
        }else if(mType == TYPE_TO_CHECK_FACE){
            layoutToCheckFace.visibility = View.VISIBLE
            // Masks the first character of the name, so "ABC" becomes "*BC".
            textName.text = "*"+LoginUtil.USER_INFO!!.name.substring(1)
            textIdCard.text = StringUtil.idcardFormat(LoginUtil.USER_INFO!!.idNum)
            btnNext.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is compared, not requestCode, so any returning activity with
        // RESULT_FACE_MATCH and non-null data reaches toFaceSafe.
        if (ConstantsActivity.Cont.RESULT_FACE_MATCH == resultCode && data != null) {
            val faceToken = data.getStringExtra("faceToken")
            toFaceSafe(faceToken)
        }
    }

    private fun toFaceSafe(faceToken: String?){
        // An empty or missing token stops here with a retry toast, and no network call is made.
        if(StringUtil.isEmpty(faceToken)){
            toast("人脸检测失败，请重试")
            return
        }
        showLoadingDialog()
        NetWorkUtil.create().faceSafe(faceToken!!).call(
            {dismissLoadingDialog()
                toBindMobileActivity()},
            {dismissLoadingDialog()
                toast(it.message)})
    }

    private fun initTitle() {
        toolbar.setTitle("")
        textCenterTitle.setText("安全环境监测")
        setSupportActionBar(toolbar)
        // Sets up immersionBar around the toolbar with a dark status-bar font, and init applies
        // these settings.
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }
}
