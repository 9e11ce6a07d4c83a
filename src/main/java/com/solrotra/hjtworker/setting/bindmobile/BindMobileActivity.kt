/*
 * Binds a new mobile number to the logged-in user. The user enters a number, requests an SMS code
 * for it, types the code and then submits both to the server. The submit button is enabled only
 * while checkBtnEnable's conditions hold. That check reruns on every edit of either field and on
 * each toggle of the agreement icon. On success, the cached user phone is replaced and a
 * USER_INFO_UPDATE_MOBILE event is posted for screens such as SettingActivity. An analytics event
 * is then recorded and the screen closes.
 */
package com.solrotra.hjtworker.setting.bindmobile

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_bind_mobile.*

import org.greenrobot.eventbus.EventBus

class BindMobileActivity : MyBaseActivity() {
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initEditView()
        // The button starts disabled because checkBtnEnable runs only after a toggle or an edit.
        enableBtnMobile(false)
    }

    /**
     * The agreement flag starts as agreed, and the submit button stays disabled while it is false.
     */
    var mAgreeStatus = true

    private fun initEditView() {
        imgAgree.setOnClickListener {
            // Flips the agreement, swaps the icon to match and then re-checks the button, so
            // unticking disables submit immediately.
            mAgreeStatus = !mAgreeStatus
            if (mAgreeStatus) {
                imgAgree.setImageResource(R.mipmap.gjt_ico_yz_check)
            } else {
                imgAgree.setImageResource(R.mipmap.gjt_ico_yz_uncheck)
            }
            checkBtnEnable()
        }
        editTextCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkBtnEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        editTextMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkBtnEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        btnNextMobile.setOnClickListener {
            toBindMobile()
        }
        butonValidateCode.setOnItemClickListener {
            sendSms()
        }
        textXY.setOnClickListener {
            PublicWebActivity.toActivity(
                this, "http://app.example/mobile/mobile-agreement.html",
                "桂薪保用户协议", false
            )
        }
    }

    private fun sendSms() {
        var mobile = editTextMobile.text.toString()
        // Only presence and length are checked here, and anything shorter than 11 characters is
        // rejected.
        if (StringUtil.isEmpty(mobile) || mobile.length < 11) {
            toast("请输入正确的手机号码")
            return
        }
        // The number is compared untrimmed with the cached phone, so when no phone is cached this
        // check never blocks sending.
        if (mobile == LoginUtil.USER_INFO?.phone) {
            toast("新绑定的手机号不能和原本绑定的手机号一致")
            return
        }
        // The countdown starts before the request is made, and only the failure callback stops it,
        // so after a successful send it keeps running.
        butonValidateCode.startRun()
        showLoadingDialog()
        call(NetWorkUtil.create().sendSms(mobile, "BIND_PHONE"), {
            dismissLoadingDialog()
            toast("发送验证码成功")
        }, {
            dismissLoadingDialog()
            toast(it.message)
            butonValidateCode.stopThread()
        })
    }

    private fun toBindMobile() {
        showLoadingDialog()
        // The values are trimmed here, while checkBtnEnable measures the raw text. For example, 11
        // digits followed by a trailing space has length 12 and keeps the button disabled.
        var mobile = editTextMobile.text.toString().trim()
        var code = editTextCode.text.toString().trim()
        var map = HashMap<String, String>()
        map.put("phoneNum", mobile)
        map.put("code", code)
        call(NetWorkUtil.create().bindMobile(map), {
            dismissLoadingDialog()
            // The cached phone is changed before the event is posted, so a subscriber that reads
            // LoginUtil.USER_INFO, as SettingActivity.setMobileView does, sees the new number.
            LoginUtil.USER_INFO?.phone = mobile
            EventBus.getDefault()
                .post(MessageEvent(EventCode.USER_INFO_UPDATE_MOBILE, "刷新用户绑定的手机号", mobile))
            toast("绑定手机号成功")
            var m = HashMap<String, String?>()
            m.put("idcard", LoginUtil.getUserInfo()!!.idNum)
            // The analytics event carries the user's idNum under the key idcard.
            MobclickAgent.onEvent(this, Constants.Cont.EVENT_ID_BIND_MOBILE_SUCCESS, m)
            finish()
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })
    }

    private fun checkBtnEnable() {
        var mobile = editTextMobile.text.toString()
        var code = editTextCode.text.toString()
        // Every condition must hold. For example, a mobile of 13800000000 (11 characters) with the
        // code 1234 and the box agreed enables the button. A 3-character code, a 10-character
        // mobile or unticking the box disables it.
        if (mAgreeStatus && StringUtil.isNotEmpty(code) && StringUtil.isNotEmpty(mobile) &&
            mobile.length == 11 && code.length >= 4
        ) {
            enableBtnMobile(true)
        } else {
            enableBtnMobile(false)
        }
    }

    private fun enableBtnMobile(isEnable: Boolean) {
        btnNextMobile.isEnabled = isEnable
        // Besides isEnabled, only the text colour reflects the state: white when enabled and
        // color_B9B9B9 when disabled.
        if (isEnable) {
            btnNextMobile.setTextColor(resources.getColor(R.color.white))
        } else {
            btnNextMobile.setTextColor(resources.getColor(R.color.color_B9B9B9))
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_bind_mobile
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "绑定手机号"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

}
