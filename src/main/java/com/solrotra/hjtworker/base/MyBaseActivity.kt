/*
 * Base activity that wires shared page behaviour: pull-to-refresh setup, a loading dialog held
 * back during refresh and load-more, an empty prompt view added on demand, keyboard detection from
 * changes in visible-frame height, and EventBus registration. Subclasses override onRefresh or
 * onLoadMore and must call finishRefresh after each request, which lets the loading dialog show
 * again. onCreate attaches the layout listener, and onDestroy removes it, dismisses the dialog and
 * unregisters from EventBus. It also forces portrait, records network availability in a global
 * flag and passes resources through DisplayUtil with a fixed font scale.
 */
package com.solrotra.hjtworker.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Rect
import android.net.NetworkInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import android.Manifest
import com.android.framework.base.BaseActivity
import com.android.framework.extension.toast
import com.android.framework.utils.PermissionRequest
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.DisplayUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.UIUtil
import com.solrotra.hjtworker.widget.EmptyPromptView
import com.solrotra.hjtworker.widget.dialog.LoadingDialog
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus

abstract class MyBaseActivity : BaseActivity(), IBaseEmptyView, IEventHandler {

    /**
     * Visible-frame height recorded on the first layout pass; later heights are compared against
     * it, and zero means not yet recorded.
     */
    private var mWindowHeight: Int = 0

    private var mLoadingDialog: LoadingDialog? = null
    private var mRefreshLayout: SmartRefreshLayout? = null
    var isRegisterEventBus = false
    var mEmptyView: EmptyPromptView? = null
    /**
     * Cleared by onRefresh and onLoadMore so a pull gesture does not also pop the dialog;
     * finishRefresh sets it back.
     */
    private var isShowLoadingDialog = true
    private val mGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        //判断窗口可见区域大小
        val r = Rect()
        //获取屏幕的高
        window.decorView.getWindowVisibleDisplayFrame(r)
        val screenHeight = r.height()
        // The first pass only records a baseline, so no keyboard callback fires then. Example: a
        // baseline of 1920 and a later frame of 1100 give 820 px, which is passed on in dp.
        if (mWindowHeight == 0) {
            //赋值原始高度
            mWindowHeight = screenHeight
        } else {
            //判断高度变化
            if (mWindowHeight != screenHeight) {
                //计算键盘高度
                val keyboardHeight = mWindowHeight - screenHeight
                onKeyboardStateChanged(true, UIUtil.px2dp(this, keyboardHeight))
            } else {
                // A pass whose height matches the baseline reports the keyboard as hidden, so
                // subclasses are called on every such layout pass, not only on changes.
                onKeyboardStateChanged(false, 0)
            }
        }
    }

    override fun initTheme() {}

    override fun handleEvent(code: Int, result: Int, data: Any?) {
        super.handleEvent(code, result, data)
    }

    override fun postEvent(code: Int, callback: EventCallback) {
        super.postEvent(code, callback)
    }

    override fun showEmptyView(view: ViewGroup, type: Int, isShowBtn: Boolean) {
        super.showEmptyView(view, type, isShowBtn)
    }

    /**
     * 初始化 SmartRefreshLayout
     */
    fun initRefreshLayout(view: SmartRefreshLayout, enableLoadMore: Boolean = false, enableRefresh: Boolean = true): SmartRefreshLayout? {
        // Kept so finishRefresh can end both refresh and load-more on this layout; a later call
        // replaces it.
        mRefreshLayout = view
        mRefreshLayout?.setEnableRefresh(enableRefresh)
        mRefreshLayout?.setEnableLoadMore(enableLoadMore)
        // Clears any earlier no-more-data state so load-more can fire again.
        mRefreshLayout?.setNoMoreData(false)
        // The header and listener are installed only when enabled, so onRefresh and onLoadMore are
        // never called for a disabled gesture.
        if (enableRefresh) {
            setRefreshHeader()
        }
        if (enableLoadMore) {
            setRefreshFooter()
        }
        return mRefreshLayout
    }

    private fun setRefreshHeader() {
        mRefreshLayout?.setRefreshHeader(MaterialHeader(this))
        mRefreshLayout?.setOnRefreshListener {
            onRefresh()
        }
    }

    private fun setRefreshFooter() {
        mRefreshLayout?.setRefreshFooter(ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale))
        mRefreshLayout?.setOnLoadMoreListener {
            onLoadMore()
        }
    }

    /**
     * 子类可继承重写这几个方法
     */
    protected open fun onRefresh() {
        isShowLoadingDialog = false
    }

    protected open fun onLoadMore() {
        LogUtils.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaa")
        isShowLoadingDialog = false
    }

    open fun onKeyboardStateChanged(show: Boolean, keyboardHeight: Int) {}

    //在一次完整请求结束后，子类需显式调用
    protected open fun finishRefresh(delayed: Int = 0, success: Boolean = true, noMoreData: Boolean = false) {
        // The flag is restored first so the next request shows the dialog; both finish calls run
        // whichever gesture started the request.
        isShowLoadingDialog = true
        mRefreshLayout?.finishRefresh(delayed, success)
        mRefreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }
    /**
     * 提供给activity和fragment使用的显示loading框的接口
     */
    fun showLoadingDialog() {
        // Created on the first call and reused afterwards.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        if (!isFinishing) {
            // 弹loading框之前要进行判断是当前页面还存在
            if (isShowLoadingDialog) {
                mLoadingDialog?.show()
            }
        }
    }

    /**
     * 提供给activity和fragment使用的隐藏loading框的接口
     */
    fun dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            //在隐藏loading框之前要判断当前是否正在显示loading框
            if (mLoadingDialog!!.isShowing && !isFinishing) {
                // 隐藏loading框之前要进行判断弹窗是否存在
                mLoadingDialog?.dismiss()
            }
        }
    }

    /**
     * 为fragment设置Loading框被调用和被关闭接口的监听
     *
     */
    fun setFragmentLoadingDialogListener(fragment: MyBaseFragment): MyBaseFragment {
        fragment.setOnLoadingDialogListener(object : OnLoadingDialogListener {
            override fun showLoadingDialog() {
                this@MyBaseActivity.showLoadingDialog()
            }

            override fun dismissLoadingDialog() {
                this@MyBaseActivity.dismissLoadingDialog()
            }
        })
        return fragment
    }

    /**
     * Lifecycle start
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //强制竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        //监听键盘变化
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener)
    }

    override fun onNetworkStatusChange(networkInfo: NetworkInfo?) {
        super.onNetworkStatusChange(networkInfo)
        // No network info counts as no network.
        if (networkInfo == null) {
            Constants.NET_WORK_STATUS_ABLE = false
        } else {
            Constants.NET_WORK_STATUS_ABLE = networkInfo.isAvailable
        }
    }

    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
        // Created once and added to the first container passed in; later calls return the same
        // view even for another container, and null if the activity is already finishing before it
        // exists.
        if (mEmptyView == null && !isFinishing) {
            mEmptyView = EmptyPromptView(this)
            mEmptyView?.let { view.addView(it) }
        }
        return mEmptyView
    }

    override fun dismissEmptyView() {
        if (mEmptyView != null && !isFinishing) {
            // Hidden rather than removed, so the next showEmptyView reuses the same view.
            mEmptyView?.visibility = View.GONE
        }
    }

    /**
     * 友盟分析
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mLoadingDialog != null) {
            //在隐藏loading框之前要判断当前是否正在显示loading框
            if (mLoadingDialog!!.isShowing) {
                // 隐藏loading框之前要进行判断弹窗是否存在
                mLoadingDialog?.dismiss()
            }
        }
        // Does nothing if registerEventBus was never called, because the flag guards it.
        unregisterEventBus()

        //移除键盘变化监听
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener)
    }

    /**
     * Every resource lookup passes through DisplayUtil together with fontScale.
     */
    override fun getResources(): Resources {
        return DisplayUtil.getResources(this, super.getResources(), fontScale)
    }

    /**
     * Set during construction, so it already holds 1.0 when attachBaseContext runs.
     */
    private var fontScale = 1.0f
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(DisplayUtil.attachBaseContext(newBase, fontScale))
    }

    /**
     * 获取相机和文件存储权限，结果 1 成功，0 失败（并提示 permissionFailToast）
     */
    fun requestStorageAndCamera(permissionFailToast: String, callback: (result: Int) -> Unit) {
        // The callback gets 1 only when permission is granted; on denial the toast is shown first
        // and the callback then gets 0.
        requestPermission(object : PermissionRequest.PermissionRequestListener {
            override fun onDenied() {
                toast(permissionFailToast)
                callback(0)
            }

            override fun onGranted() {
                callback(1)
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Requests the same camera and storage pair and differs only in the fixed failure text.
     */
    fun requestCamera(callback: (result: Int) -> Unit) = requestStorageAndCamera("获取相机权限失败", callback)

    fun registerEventBus() {
        // The flag stops a second register call, which EventBus rejects for an already registered
        // subscriber.
        if (!isRegisterEventBus) {
            EventBus.getDefault().register(this)
            isRegisterEventBus = true
        }
    }

    fun unregisterEventBus() {
        if (isRegisterEventBus) {
            EventBus.getDefault().unregister(this)
            isRegisterEventBus = false
        }
    }
}
