/*
 * Builds the settings screen. It sets up the toolbar and wires each setting row to navigation, a
 * confirmation dialog or a placeholder toast. It shows the logout panel only when the user is
 * logged in, and registers for EventBus messages. The bound-mobile row reads the phone from
 * LoginUtil.USER_INFO and is refreshed when a USER_INFO_UPDATE_MOBILE event arrives, such as the
 * one BindMobileActivity posts after a successful bind. Clearing the cache and logging out both go
 * through one dialog helper, which picks its action from an integer type.
 */
package com.solrotra.hjtworker.setting

import android.os.Bundle
import android.view.View

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.about.AboutActivity
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.EventType
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.setting.bindmobile.CheckSafeActivity
import com.solrotra.hjtworker.util.AppUtil
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.dialog.NormalDialog

import kotlinx.android.synthetic.main.activity_my_setting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : MyBaseActivity() {
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        addListener()
        loadData()
        registerEventBus()
    }

    private fun loadData() {
        // The login state is read once, during onInitView, so the panel's visibility is not
        // updated later by anything in this class.
        if (LoginUtil.isLogin()) {
            linerLayoutLogoutPanel.visibility = View.VISIBLE
        } else {
            linerLayoutLogoutPanel.visibility = View.GONE
        }
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "系统设置"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar)
                .statusBarDarkFont(true, 0.2f)
                .init()
    }

    private fun addListener() {
        superTextVersion.setOnClickListener(handleEvent)
        superTextEditPass.setOnClickListener(handleEvent)
        superTextCache.setOnClickListener {
            showNormalDialog("确认要清除缓存吗？", 1)
        }
        superTextAbout.setOnClickListener { toActivity(AboutActivity::class.java) }
        superTextLogout.setOnClickListener(handleEvent)
        // The host-URL row is always hidden here, so no click handler is attached to it.
        superTextChangeUrl.visibility = View.GONE
        superTextBindMobile.setOnClickListener {
            toActivity(CheckSafeActivity::class.java)
        }
        setMobileView()

    }

    private fun setMobileView() {
        // When StringUtil.isNotEmpty rejects the phone, the row shows 未绑定. Otherwise it shows the
        // number as formatted by StringUtil.phoneFormat.
        var mobile = LoginUtil.USER_INFO?.phone
        if (StringUtil.isNotEmpty(mobile)) {
            superTextBindMobile.rightString = StringUtil.phoneFormat(mobile)
        } else {
            superTextBindMobile.rightString = "未绑定"
        }
    }

    /**
     * 处理设置项点击事件
     */
    private val handleEvent = View.OnClickListener {
        // Dispatches on the clicked view's tag. EVENT_TYPE_1 opens About, EVENT_TYPE_2 opens
        // password editing and EVENT_TYPE_4 asks to log out. Any other tag, including no tag at
        // all, only shows the function_no_create toast.
        when (it.tag) {
            EventType.EVENT_TYPE_1 -> toActivity(AboutActivity::class.java)
            EventType.EVENT_TYPE_2 -> toActivity(EditPassActivity::class.java)
            EventType.EVENT_TYPE_4 -> showNormalDialog("确定退出登录？", 2)
            else -> this@SettingActivity.toast(this@SettingActivity.resources.getString(R.string.function_no_create))
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_my_setting
    }

    /**
     * On confirm, type 1 clears the cache and type 2 logs out and closes this screen. Any other
     * type only dismisses the dialog, and cancel always just dismisses it.
     */
    private fun showNormalDialog(msg: String, type: Int) {
        NormalDialog.Builder(this)
                .setMessage(msg)
                .setNegativeButton("取消") { dialog, _ ->
                    dialog?.dismiss()
                }.setPositiveButton("确定") { dialog, _ ->
                    when (type) {
                        1//清除缓存
                        -> {
                            AppUtil.clearAllCache(this)
                            toast("清空成功")
                        }
                        2//注销
                        -> {
                            LoginUtil.loginOut()
                            toast("注销成功")
                            // Logging out also ends this activity, so the settings screen is not
                            // left open with the logged-in panel showing.
                            finish()

                        }
                    }
                    dialog?.dismiss()
                }.create().show()
    }

    /**
     * EventBus接收的方法
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        // Only the mobile-update code is handled, and other MessageEvents are ignored. The
        // subscriber runs on the main thread, so it may update the view directly.
        if (msg.code == EventCode.USER_INFO_UPDATE_MOBILE) {
            setMobileView()
        }
    }

}
