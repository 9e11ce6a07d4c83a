/*
 * Base fragment that inflates the subclass's layout id and passes the root to onInitView once the
 * view exists. initRefreshLayout can attach a SmartRefreshLayout, and its pull-to-refresh and
 * load-more callbacks go to the overridable onRefresh and onLoadMore. The isShowLoadingDialog flag
 * ties that path to the loading dialog. The base onRefresh and onLoadMore clear the flag, so
 * showLoadingDialog does nothing while a pull is running, and finishRefresh sets the flag again.
 * The fragment also adds an EmptyPromptView to a container on demand, and keeps a flag so that
 * EventBus registration happens at most once.
 */
package com.solrotra.hjtworker.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.solrotra.hjtworker.widget.EmptyPromptView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus

/**
 * Frament的父类
 * */
abstract class BaseInnerFragment : Fragment(), IBaseEmptyView {
    private lateinit var mActivity: Activity
    private lateinit var mRootView: View
    /**
     * Records whether this fragment is registered, so registerEventBus and unregisterEventBus each
     * reach EventBus only once per state change.
     */
    var isRegisterEventBus = false
    private var mEmptyView: EmptyPromptView? = null
    private var mOnLoadingDialogListener: OnLoadingDialogListener? = null
    private var mRefreshLayout: SmartRefreshLayout? = null
    /**
     * True by default. It is false from the base onRefresh or onLoadMore until finishRefresh. An
     * override that skips super leaves it true, so the dialog shows during the pull.
     */
    private var isShowLoadingDialog = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(setLayoutId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands over mRootView, the same view that onCreateView returned.
        onInitView(mRootView)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the empty view only while the activity exists and is not finishing. Otherwise the
        // reference is kept.
        dismissEmptyView()
    }

    protected abstract fun setLayoutId(): Int

    protected abstract fun onInitView(rootView: View)

    /**
     * Refresh defaults to on and load-more to off. setNoMoreData(false) lets a reused layout load
     * again. A header and its listener are installed only when refresh is enabled, and a footer
     * and its listener only when load-more is enabled. For example, initRefreshLayout(layout,
     * true) installs both.
     */
    fun initRefreshLayout(
        view: SmartRefreshLayout,
        enableLoadMore: Boolean = false,
        enableRefresh: Boolean = true
    ): SmartRefreshLayout? {
        mRefreshLayout = view
        view.setEnableRefresh(enableRefresh)
        mRefreshLayout?.setEnableLoadMore(enableLoadMore)
        mRefreshLayout?.setNoMoreData(false)
        if (enableRefresh) {
            this.setRefreshHeader()
        }
        if (enableLoadMore) {
            this.setRefreshFooter()
        }
        return mRefreshLayout
    }

    private fun setRefreshHeader() {
        mRefreshLayout?.setRefreshHeader(MaterialHeader(context))
        mRefreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                this@BaseInnerFragment.onRefresh()
            }
        })
    }

    private fun setRefreshFooter() {
        // activity!! throws if the fragment is not attached when load-more is enabled.
        mRefreshLayout?.setRefreshFooter(ClassicsFooter(activity!!).setSpinnerStyle(SpinnerStyle.Scale))
        mRefreshLayout?.setOnLoadMoreListener(object: OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                this@BaseInnerFragment.onLoadMore()
            }
        })
    }

    protected open fun onRefresh() {
        this.isShowLoadingDialog = false
    }

    protected open fun onLoadMore() {
        this.isShowLoadingDialog = false
    }

    /**
     * Ends both the refresh and the load-more animations, whichever one started. noMoreData only
     * affects the footer. Setting the flag back to true lets the next plain load show the dialog.
     */
    protected open fun finishRefresh(delayed: Int = 0, success: Boolean = true, noMoreData: Boolean = false) {
        this.isShowLoadingDialog = true
        mRefreshLayout?.finishRefresh(delayed, success)
        mRefreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }

    fun setOnLoadingDialogListener(listener: OnLoadingDialogListener) {
        mOnLoadingDialogListener = listener
    }

    open fun showLoadingDialog() {
        if (this.isShowLoadingDialog) {
            mOnLoadingDialogListener?.showLoadingDialog()
        }
    }

    open fun dismissLoadingDialog() {
        mOnLoadingDialogListener?.dismissLoadingDialog()
    }

    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
        // The empty view is created once, on the first call with a live activity, and added to
        // that call's container. Later calls return the same view even if they pass another
        // container. The result is null when there is no activity or it is finishing.
        if (mEmptyView == null && activity != null && !activity!!.isFinishing) {
            mEmptyView = EmptyPromptView(activity!!)
            view.addView(mEmptyView)
        }
        return mEmptyView
    }

    /**
     * Hides the view and drops the reference, so the next getEmptyView builds and adds a new one.
     * The old view stays in its parent as GONE.
     */
    override fun dismissEmptyView() {
        if (activity != null && !activity!!.isFinishing) {
            mEmptyView?.visibility = View.GONE
            mEmptyView = null
        }
    }

    fun registerEventBus() {
        if (!this.isRegisterEventBus) {
            // EventBus throws if the same subscriber registers twice, so the flag check above
            // guards this call.
            EventBus.getDefault().register(this)
            this.isRegisterEventBus = true
        }
    }

    fun unregisterEventBus() {
        if (isRegisterEventBus) {
            EventBus.getDefault().unregister(this)
            isRegisterEventBus = false
        }
    }
}
