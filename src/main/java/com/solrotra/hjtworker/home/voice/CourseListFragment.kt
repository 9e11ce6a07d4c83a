/*
 * Shows a paged course list and drives its loading through EventBus messages. onInitView reads
 * lessonTypeNum from the arguments, shows or hides the layoutAdv frame, builds the adapter, starts
 * a refresh load and registers for events. loadData resets NetPage on refresh, fetches the current
 * page, lets NetPage turn the result into mData and hands that list to the adapter. It then posts
 * a finish-refresh event saying whether paging has ended. Refresh and load-more requests arrive as
 * events carrying a lesson type number, and only a fragment whose mLessonTypeNum matches reacts,
 * so several instances can share the bus.
 */
package com.solrotra.hjtworker.home.voice

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseInnerFragment
import com.solrotra.hjtworker.domain.Course
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetPage
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CourseListFragment : BaseInnerFragment() {
    /**
     * Assigned in initRecycleView; loadData's callbacks and the event handler both use it, so it
     * must be set before either runs.
     */
    lateinit var mAdapter: CourseListAdapter
    /**
     * Holds the paging position; init() restarts it, and handle() turns each response into the
     * list shown.
     */
    private var mNetPage: NetPage<Course> = NetPage()
    private var mData: MutableList<Course>? = null
    private var mLessonTypeNum = 0
    private var isInit = false
    private var isCloseAdv = false
    override fun setLayoutId(): Int {
        return R.layout.layout_recycleview2
    }

    /**
     * Order matters: initView needs mLessonTypeNum from the arguments, and loadData's callback
     * needs the adapter built by initRecycleView.
     */
    override fun onInitView(rootView: View) {
        getArgumentsData()
        initView()
        initRecycleView()
        loadData(Constants.LOAD_TYPE_REFRESH)
        LogUtils.d("视频", "初次加载")
        registerEventBus()
        isInit = true

    }


    private fun initView() {
        // Only lesson type 1 shows the layoutAdv frame; every other type, including the default 0,
        // hides it.
        if (mLessonTypeNum == 1) {
            requireView().findViewById<FrameLayout>(R.id.layoutAdv).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.layoutAdv).visibility = View.GONE
        }
        initClick()
    }

    private fun initClick() {
        requireView().findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            isCloseAdv = true
            requireView().findViewById<FrameLayout>(R.id.layoutAdv).visibility = View.GONE
        }
    }

    private fun getArgumentsData() {
        arguments?.let {
            // Stays 0 when there are no arguments or the key is missing.
            mLessonTypeNum = it.getInt("lessonTypeNum", 0)

        }

    }


    fun loadData(loadType: Int) {
        when (loadType) {
            // Refresh and first load both reset paging. Load-more keeps the position so the next
            // page is requested, and the else branch does nothing.
            Constants.LOAD_TYPE_REFRESH, Constants.LOAD_TYPE_FRIST -> mNetPage.init()
            else -> null
        }
        showLoadingDialog()
        NetWorkUtil.create().getCourseList(mNetPage.current(), mNetPage.pageSize()).call({
            dismissLoadingDialog()
            // The adapter receives the same list object as mData, so later in-place changes to
            // mData show after a notify.
            mData = mNetPage.handle(it.data)
            mAdapter.mData = mData
            // noMoreData is true exactly when NetPage reports no next page.
            finishRefresh(noMoreData = mNetPage.hasNext().not())
            mAdapter.notifyDataSetChanged()
            EventBus.getDefault().post(
                MessageEvent(
                    EventCode.VOICE_LIST_FINISH_REFRESH,
                    "结束刷新",
                    mNetPage.hasNext().not()
                )
            )
        }, {
            // On failure the dialog and the refresh indicator are still ended. The event carries
            // false so listeners do not treat the list as exhausted, then the error message is
            // shown.
            dismissLoadingDialog()
            finishRefresh()
            EventBus.getDefault().post(
                MessageEvent(
                    EventCode.VOICE_LIST_FINISH_REFRESH,
                    "结束刷新",
                    false
                )
            )
            toast(it.message)
        })
    }

    private fun initRecycleView() {
        val linearlayout = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycleView).run {
            layoutManager = linearlayout
            isNestedScrollingEnabled = false
            isFocusable = false
            // mData is still null here, so the list starts empty until the first response arrives.
            mAdapter = CourseListAdapter(mData).apply {
                adapter = this
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the dialog and stops event delivery so nothing reaches a destroyed fragment.
        dismissLoadingDialog()
        unregisterEventBus()
    }

    /**
     * Runs on the main thread; priority 100 orders it ahead of lower-priority subscribers to the
     * same event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100, sticky = false)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.LOGIN_STATUS_CHANGE -> {
                if (LoginUtil.isLogin().not()) {
                    //未登录时清空列表
                    mData?.clear()
                    // mData may still be null if no load has succeeded; the adapter shares this
                    // list, so a notify is enough to empty the view.
                    mAdapter.notifyDataSetChanged()
                }
            }
            EventCode.VOICE_LIST_ONLOADMORE -> {
                // msg.data must be an Int; any other payload throws ClassCastException.
                if (mLessonTypeNum == msg.data as Int) {
                    loadData(Constants.LOAD_TYPE_MORE)
                    LogUtils.d("视频", "加载更多")
                }
            }
            EventCode.VOICE_LIST_ONREFRESH -> {
                if (mLessonTypeNum == msg.data as Int) {
                    loadData(Constants.LOAD_TYPE_REFRESH)
                    LogUtils.d("视频", "刷新")
                }
            }

        }
    }

}
