/*
 * Base fragment that connects a SmartRefreshLayout to overridable refresh and load-more hooks,
 * gates a loading dialog supplied by the host, adds an empty-state view on demand and tracks
 * EventBus registration. A pull gesture calls onRefresh or onLoadMore, which turn off the loading
 * dialog until finishRefresh turns it back on, so showLoadingDialog does nothing while a gesture
 * is in progress. Registration on the default bus is guarded by a flag and undone in onDestroy.
 */
package com.solrotra.hjtworker.base

import android.view.View
import android.view.ViewGroup
import com.android.framework.base.BaseFragment
import com.solrotra.hjtworker.widget.EmptyPromptView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import org.greenrobot.eventbus.EventBus

abstract class MyBaseFragment : BaseFragment(), IBaseEmptyView, IEventHandler {
    private var mRefreshLayout: SmartRefreshLayout? = null

    private var mOnLoadingDialogListener: OnLoadingDialogListener? = null

    /**
     * Cleared by onRefresh and onLoadMore and set again by finishRefresh. Subclasses that override
     * those hooks must call super to keep this in step.
     */
    private var isShowLoadingDialog = true

    private var mEmptyView: EmptyPromptView? = null

    /**
     * Lets registerEventBus and unregisterEventBus be called repeatedly without registering or
     * unregistering twice.
     */
    var isRegisterEventBus = false

    /**
     * A header and its listener are attached only when refresh is enabled, and a footer only when
     * load-more is enabled. With the defaults you get a pull-down header and no footer.
     * setNoMoreData(false) clears any earlier no-more-data state.
     */
    fun initRefreshLayout(view: SmartRefreshLayout, enableLoadMore: Boolean = false, enableRefresh: Boolean = true): SmartRefreshLayout? {
        mRefreshLayout = view
        //可以在这里统一设置刷新样式、刷新头和尾
        mRefreshLayout?.setEnableRefresh(enableRefresh)
        mRefreshLayout?.setEnableLoadMore(enableLoadMore)
        mRefreshLayout?.setNoMoreData(false)

        if (enableRefresh) setRefreshHeader()
        if (enableLoadMore) setRefreshFooter()
        return mRefreshLayout
    }

    /**
     * 设置下拉刷新动画
     */
    private fun setRefreshHeader() {
        mRefreshLayout?.setRefreshHeader(MaterialHeader(context))
        mRefreshLayout?.setOnRefreshListener({ refreshLayout: RefreshLayout ->
            onRefresh()
        })
    }

    /**
     * 设置上拉加载动画
     */
    private fun setRefreshFooter() {
        // Uses activity!!, so the fragment must be attached when initRefreshLayout runs with
        // load-more enabled.
        mRefreshLayout?.setRefreshFooter(ClassicsFooter(activity!!).setSpinnerStyle(SpinnerStyle.Scale))
        mRefreshLayout?.setOnLoadMoreListener({ refreshLayout ->
            onLoadMore()
        })
    }

    /**
     * 刷新
     */
    protected open fun onRefresh() {
        isShowLoadingDialog = false
    }

    /**
     * 加载
     */
    protected open fun onLoadMore() {
        isShowLoadingDialog = false
    }

    /**
     * 下拉刷新、上拉加载结束
     * 可以在这里统一自定义刷新效果
     */
    protected open fun finishRefresh(delayed: Int = 0, success: Boolean = true, noMoreData: Boolean = false) {
        // Ends both the refresh and load-more states with the same delay and success flag,
        // whichever one was active. noMoreData applies only to the footer.
        isShowLoadingDialog = true
        /**
         * 延迟停止刷新的时间, 单位毫秒
         * 是否刷新成功
         *
         */
        mRefreshLayout?.finishRefresh(delayed, success)
        /**
         * 延迟停止加载更多的时间, 单位毫秒
         * 是否加载成功
         *
         * 是否没有更多数据
         */
        mRefreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }

    fun setOnLoadingDialogListener(listener: OnLoadingDialogListener) {
        mOnLoadingDialogListener = listener
    }

    /**
     * Does nothing when no listener is set or while a gesture has suppressed the dialog.
     * dismissLoadingDialog has no such gate.
     */
    fun showLoadingDialog() {
        if (isShowLoadingDialog) {
            mOnLoadingDialogListener?.showLoadingDialog()
        }
    }

    fun dismissLoadingDialog() {
        mOnLoadingDialogListener?.dismissLoadingDialog()
    }

    /**
     * Builds the view once and adds it to the first container passed. Later calls return that same
     * instance, even for another container. Returns null if no view was created before the
     * activity went away or started finishing.
     */
    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
        if (mEmptyView == null && activity != null && !activity!!.isFinishing) {
            mEmptyView = EmptyPromptView(activity!!)
            view.addView(mEmptyView)
        }
        return mEmptyView
    }

    override fun dismissEmptyView() {
        if (activity != null && !activity!!.isFinishing) {
            // The view is hidden but stays in its container, and getEmptyView keeps returning it.
            mEmptyView?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the fragment from the bus when it is destroyed. This does nothing if it was
        // never registered.
        unregisterEventBus()
    }

    fun registerEventBus() {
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

    /**
     * Fails if the fragment is detached or hosted by a different activity type.
     */
    fun getBaseActivity(): MyBaseActivity = activity as MyBaseActivity

    fun handleBackPressed(): Boolean {
        return false
    }
}
