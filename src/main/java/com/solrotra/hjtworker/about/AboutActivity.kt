/*
 * Shows the app's version and whether a newer build is known, opens fixed web pages for the app
 * introduction and agreements, and controls JPush delivery through a switch. The switch state
 * lives in SharedPreXML under "PUSH_MESSAGE_SWITCH_XML" and is read back into the switch after
 * every change. Update status comes from UpdateUtil.mApkInfo: a non-empty url there means a newer
 * version exists. Turning push on takes effect at once, while turning it off first asks for
 * confirmation in a dialog.
 */
package com.solrotra.hjtworker.about

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import cn.jpush.android.api.JPushInterface

import com.allen.library.SuperTextView
import com.android.framework.extension.toast
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.update.UpdateUtil
import com.solrotra.hjtworker.util.AppUtil
import com.solrotra.hjtworker.util.SharedPreXML
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.dialog.DialogUtil
import com.solrotra.hjtworker.widget.webview.PublicWebActivity

import kotlinx.android.synthetic.main.activity_my_about.*

class AboutActivity : MyBaseActivity() {

    private val mSharedPre = SharedPreXML(App.app)

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initUI()
        addListener()

        if (UpdateUtil.mApkInfo != null && StringUtil.isNotEmpty(UpdateUtil.mApkInfo?.url)) {
            superTextVersion.setRightString("有新版本 V " + UpdateUtil.mApkInfo?.versionName)
        }
    }

    private fun initUI() {
        textVersion.text = "版本号：v" + AppUtil.getVersionName(this)

        initSwitchText()
    }

    private fun initSwitchText() {
        // With no stored value the default is true, so push is treated as on until the user turns
        // it off.
        val openFlag = mSharedPre.getBoolean("PUSH_MESSAGE_SWITCH_XML", true)
        stvClosePushMessage.setSwitchIsChecked(openFlag)
    }

    /**
     * Initialize title.
     */
    private fun initTitle() {
        // The toolbar's own title is blanked so that only the centred text view shows the title.
        toolbar.title = ""
        textCenterTitle.text = "关于桂薪保"
        setSupportActionBar(toolbar);
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    private fun addListener() {
        superTextVersion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When an update is known this click does nothing here; the toast only reports
                // that the app is up to date.
                if (UpdateUtil.mApkInfo == null || StringUtil.isEmpty(UpdateUtil.mApkInfo?.url)) {
                    toast("当前已是最新版本")
                }
            }

        })

        superTextAbout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                PublicWebActivity.toActivity(this@AboutActivity,
                    "https://static.example/const-h5-static/GXB/worker-about/about.html", "桂薪保介绍",
                    false)
            }
        })

        // The row is hidden, so its click listener below cannot be reached while it stays GONE.
        superTextAboutUser.visibility = View.GONE

        superTextAboutUser.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PublicWebActivity.toActivity(
                    this@AboutActivity,
                    "http://static.example/const-h5-static/GXB/mobile/mobile-agreement.html",
                    "",
                    false
                )
            }
        })

        superTextBankCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PublicWebActivity.toActivity(
                    this@AboutActivity,
                    "http://static.example/const-h5-static/GXB/bank/agreement.html",
                    "银行卡绑定协议",
                    false
                )
            }
        })

        stvClosePushMessage.setSwitchCheckedChangeListener(object :
            SuperTextView.OnSwitchCheckedChangeListener {
            // Checking resumes push right away; unchecking is not applied until the dialog
            // confirms it.
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    openPushMessage()
                } else {
                    confirmAgain()
                }
            }
        })
    }

    private fun confirmAgain() {
        DialogUtil.showConfirmDialog(
            this,
            "关闭消息推送", "若关闭消息推送，您将无法接收到系统消息，确认关闭吗",
            "取消", "确定"
        ) {
            // A callback value of 1 closes push; any other value puts the switch back on, so the
            // switch never shows "off" while push keeps running.
            if (it == 1) {
                closePushMessage()
            } else {
                stvClosePushMessage.setSwitchIsChecked(true)
            }
        }
    }

    private fun openPushMessage() {
        // The SDK call comes first, then the stored flag, then the switch is refreshed from that
        // flag.
        JPushInterface.resumePush(App.app)
        mSharedPre.setBoolean("PUSH_MESSAGE_SWITCH_XML", true)
        initSwitchText()
    }

    private fun closePushMessage() {
        // Mirrors openPushMessage: stops the SDK, stores false and refreshes the switch.
        JPushInterface.stopPush(App.app)
        mSharedPre.setBoolean("PUSH_MESSAGE_SWITCH_XML", false)
        initSwitchText()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_my_about;
    }
}
