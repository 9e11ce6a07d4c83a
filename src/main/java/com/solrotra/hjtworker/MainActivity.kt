/*
 * Home screen that holds five tab fragments in one container. showFragment creates each fragment
 * on first use and afterwards hides and shows it, and updateTabs redraws the bar from
 * mLastShowFragment and the current skin. onInitView wires the tabs, starts the face-state, user
 * and skin loads, and asks for location and notification permission. onEvent is the EventBus entry
 * point that turns app-wide events into network calls, tab switches, dialogs and updates to
 * Constants. captureClipboard opens a dialog once per matching clip, and a second back press
 * within two seconds exits.
 */
package com.solrotra.hjtworker

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import cn.jpush.android.api.JPushInterface
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.android.framework.utils.PermissionRequest
import com.baidu.location.BDLocation
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.base.MyBaseFragment
import com.solrotra.hjtworker.domain.FashionSkin
import com.solrotra.hjtworker.domain.LogTask
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.exam.ExamActivity
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.fragment.GRQFragment
import com.solrotra.hjtworker.fragment.HomeFragment
import com.solrotra.hjtworker.fragment.MineFragment
import com.solrotra.hjtworker.fragment.PXFragment
import com.solrotra.hjtworker.login.LoginActivity
import com.solrotra.hjtworker.message.PublicWebViewFragment
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.setting.bindmobile.BindMobileActivity
import com.solrotra.hjtworker.update.UpdateUtil
import com.solrotra.hjtworker.util.BDLocationUtils
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.SkinUtil
import com.solrotra.hjtworker.widget.dialog.DialogUtil
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主界面：底部tab（0 首页，1 安全培训，2 消息，3 圈子，4 我的），并处理其他界面没有处理的事件
 */
class MainActivity : MyBaseActivity() {

    //当前显示的tab下标
    var mLastShowFragment: Int = Constants.MAIN_FRAGMENT
    /**
     * One slot per tab, filled lazily by showFragment; a fragment, once created, is kept and only
     * hidden afterwards.
     */
    private val mFragments = arrayOfNulls<MyBaseFragment>(5)
    private var mSkin: FashionSkin? = null
    private var mExitTime = 0L
    //已经弹过直招弹窗的剪切板内容
    private var mClipText: String? = null

    override fun setLayoutId(): Int = R.layout.activity_main

    override fun onInitView(savedInstanceState: Bundle?) {
        // Runs before loadUserData, which posts USER_INFO_REFRESH for onEvent below.
        registerEventBus()
        tabWork.setOnClickListener { showFragment(0) }
        tabTrain.setOnClickListener { showFragment(1) }
        tabInfo.setOnClickListener { showFragment(2) }
        tabRecr.setOnClickListener(RecruitmentClickListener)
        tabMy.setOnClickListener { showFragment(4) }
        rlBackToHome.setOnClickListener(BackToHomeClickListener(this))
        showFragment(Constants.MAIN_FRAGMENT)

        NetWorkUtil.create().getFaceState().call(GetFaceStateSuccessHandler, GetFaceStateErrorHandler)
        loadUserData()
        SkinUtil.loadSkin()?.let { SkinUtil.appSkinToFashionSkin(it, InitAppSkinHandler) }
        // Location starts only if both location permissions end up granted; otherwise a notice
        // dialog is shown.
        requestPermission(object : PermissionRequest.PermissionRequestListener {
            override fun onGranted() {
                BDLocationUtils(this@MainActivity).initLocation().start()
            }

            override fun onDenied() {
                AlertDialog.Builder(this@MainActivity).setMessage("定位权限未开启，部分功能将无法使用")
                    .setPositiveButton("知道了", PermissionDialogClickListener).show()
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            AlertDialog.Builder(this).setMessage("通知权限未开启，将收不到消息提醒")
                .setPositiveButton("知道了", CheckNotificationEnabledListener).show()
        }
    }

    override fun onResume() {
        super.onResume()
        window.decorView.postDelayed(CaptureClipboardRunnable, 500)
    }

    /**
     * 切换tab，第一次显示时创建fragment
     */
    fun showFragment(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Nothing is hidden when index equals the current tab or when that slot is still empty, as
        // on the first call. index must be 0 to 4, or the array access throws.
        mFragments[mLastShowFragment]?.let { if (mLastShowFragment != index) transaction.hide(it) }
        val fragment = mFragments[index]
        if (fragment == null) {
            mFragments[index] = createFragment(index).also { transaction.add(R.id.layoutContent, it) }
        } else {
            transaction.show(fragment)
        }
        // commitAllowingStateLoss lets a switch triggered by an event after onSaveInstanceState go
        // through instead of throwing.
        transaction.commitAllowingStateLoss()
        mLastShowFragment = index
        updateTabs()
    }

    private fun createFragment(index: Int): MyBaseFragment = when (index) {
        0 -> setFragmentLoadingDialogListener(HomeFragment())
        1 -> setFragmentLoadingDialogListener(PXFragment())
        2 -> PublicWebViewFragment.messageFragment(this)
        3 -> setFragmentLoadingDialogListener(GRQFragment())
        else -> setFragmentLoadingDialogListener(MineFragment())
    }

    /**
     * tab的选中状态，有皮肤时使用皮肤的图标和字色
     */
    private fun updateTabs() {
        val tabs = arrayOf(tabWork, tabTrain, tabInfo, tabRecr, tabMy)
        // Maps each tab view to its fragment index. The recruitment tab has -1, so no value of
        // mLastShowFragment marks it as selected.
        val indexes = intArrayOf(0, 1, 2, -1, 4)
        val skin = mSkin
        tabs.forEachIndexed { i, tab ->
            val selected = indexes[i] == mLastShowFragment
            tab.isSelected = selected
            if (skin != null) {
                val icon = when (i) {
                    0, 1 -> if (selected) skin.tabWorkSelected else skin.tabWorkUnSelected
                    2 -> if (selected) skin.tabInfoSelected else skin.tabInfoUnSelected
                    3 -> if (selected) skin.tabRecrSelected else skin.tabRecrUnSelected
                    else -> if (selected) skin.tabMySelected else skin.tabMyUnSelected
                }
                icon?.let { tab.setCompoundDrawablesWithIntrinsicBounds(null, it, null, null) }
                val color = if (selected) skin.textColorBottomSelected else skin.textColorBottomUnSelected
                // A skin color of 0 leaves the current text color, and a null icon keeps the
                // current drawable.
                if (color != 0) tab.setTextColor(color)
            } else {
                tab.setTextColor(if (selected) 0xFF1E88E5.toInt() else 0xFF666666.toInt())
            }
        }
        skin?.mainSkin?.let { layoutTabs.background = android.graphics.drawable.BitmapDrawable(resources, it) }
    }

    /**
     * 登录后：用户信息、会员信息和推送别名
     */
    private fun loadUserData() {
        if (!LoginUtil.isLogin()) return
        // Handled by onEvent in this activity, which fetches and saves the user and sets the push
        // alias.
        EventBus.getDefault().post(MessageEvent(EventCode.USER_INFO_REFRESH, "获取用户最新信息"))
        NetWorkUtil.create().getMemberInfo().call(MemberInfoSuccessHandler, MemberInfoErrorHandler)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: MessageEvent) {
        when (msg.code) {
            // After logout the activity opens LoginActivity and closes itself.
            EventCode.LOGIN_STATUS_CHANGE -> if (LoginUtil.isLogin()) {
                loadUserData()
            } else {
                toActivity(LoginActivity::class.java)
                finish()
            }
            EventCode.USER_INFO_REFRESH -> NetWorkUtil.create().getUserInfo().call({
                LoginUtil.saveUserInfo(user = it.data)
                it.data?.let { user -> JPushInterface.setAlias(this, user.id.toString(), JPushAliasCallback) }
                EventBus.getDefault().post(MessageEvent(EventCode.USER_INFO_CHANGE, "用户信息改变"))
            }, {
                EventBus.getDefault().post(MessageEvent(EventCode.USER_INFO_REFRESH_FAIL, "用户信息刷新失败"))
            })
            // data -1 selects slot 3, any other Int selects that slot, and anything else selects
            // 0. For example, data 2 shows tab 2 and a String shows tab 0.
            EventCode.MAIN_PAGE_CHANE -> showFragment(if (msg.data == -1) 3 else msg.data as? Int ?: 0)
            EventCode.JUMP_ME_ROOT -> showFragment(4)
            EventCode.FETCH_BIND_CARD_INFO -> NetWorkUtil.create().fetchBindCardInfo().call({
                LoginUtil.bindCardInfo = it.data
                // handleEvent receives 1 with the data on success, and 0 with null on failure.
                handleEvent(EventCode.FETCH_BIND_CARD_INFO, 1, it.data)
            }, {
                handleEvent(EventCode.FETCH_BIND_CARD_INFO, 0, null)
            })
            EventCode.GET_LOCATION_CITY -> (msg.data as? BDLocation)?.let {
                // Null location fields become empty strings; a city code that does not parse as a
                // number leaves the previous code in place.
                Constants.CURR_LOCATION_CITY = it.city ?: ""
                Constants.CURR_LOCATION_DISTRICT = it.district ?: ""
                Constants.CURR_LOCATION_AD_CODE = it.adCode ?: ""
                it.cityCode?.toLongOrNull()?.let { code -> Constants.CURR_LOCATION_CITY_CODE = code }
            }
            EventCode.LOCATION_FAIL, EventCode.GET_LOCATION_CITY_FAIL -> Constants.CURR_LOCATION_CITY = ""
            EventCode.UPDATE_APP -> UpdateUtil.showUpdateDialog(this)
            EventCode.CATCH_CLIP_BOARD -> captureClipboard()
            EventCode.SKIN_CHANGED -> {
                mSkin = msg.data as? FashionSkin
                updateTabs()
            }
            // data must be a LogTask; any other type throws ClassCastException here.
            EventCode.LOG_TASK -> NetWorkUtil.create().logTask(msg.data as LogTask).call(LogTaskSuccessHandler, LogTaskErrorHandler)
            EventCode.SHOW_BIND_MOBILE_DIALOG -> if (Constants.isCanShowBindDialog) {
                // Cleared while the dialog is open and restored in its callback, so repeated
                // events never stack dialogs; a callback value of 1 opens BindMobileActivity.
                Constants.isCanShowBindDialog = false
                DialogUtil.showConfirmDialog(this, "没有绑定手机号，请先绑定手机号") {
                    Constants.isCanShowBindDialog = true
                    if (it == 1) toActivity(BindMobileActivity::class.java)
                }
            }
            EventCode.TO_EXAM_ACTIVITY -> toActivity(ExamActivity::class.java)
            EventCode.HOME_TWO_LEVEL_SHOW -> rlBackToHome.visibility = View.VISIBLE
        }
    }

    /**
     * 剪切板里有“工地直招“岗位””时弹出直招弹窗，同一内容只弹一次
     */
    private fun captureClipboard() {
        val clip = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        val text = clip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString() ?: return
        // Group 1 is the shortest text between an opening straight or curly quote right after the
        // marker and the next closing quote. A clip without the marker returns before mClipText
        // changes.
        val positionName = Regex("工地直招[“\"](.+?)[”\"]").find(text)?.groupValues?.get(1) ?: return
        // Compares the whole clip, so the same text opens the dialog once while an edited clip
        // opens it again.
        if (text == mClipText) return
        mClipText = text
        WorkerDirectClickListener(this, positionName).onClick(window.decorView)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press more than 2000 ms after the last one only arms the exit. Presses at 0 and
            // 1500 ms exit; presses at 0 and 2500 ms show the toast again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                toast("再按一次退出程序")
                mExitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            // Back is always consumed here, so the default handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
