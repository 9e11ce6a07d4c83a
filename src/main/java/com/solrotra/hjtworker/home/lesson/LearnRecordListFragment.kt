/*
 * Shows a paged list of learning records for the id returned by the host CourseDetailActivity's
 * getLessonId. onInitView sets up the RecyclerView and the pull-to-refresh layout. Every resume
 * and every pull-to-refresh reloads from the first page, and load-more asks for the next page.
 * fetchData sends courseId, current and size to the server. It passes the returned records to
 * NetPage and swaps the list that NetPage returns into the adapter.
 */
package com.solrotra.hjtworker.home.lesson

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseFragment
import com.solrotra.hjtworker.domain.LearnRecord
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetPage
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Constants

/** 学习记录 */
class LearnRecordListFragment : MyBaseFragment() {

    private var mCourseId = ""
    private lateinit var mRootView: View
    lateinit var mAdapter: LearnRecordListAdapter
    private var mData = mutableListOf<LearnRecord>()
    private val mNetPage = NetPage<LearnRecord>()

    override fun onInitView(rootView: View) {
        mRootView = rootView
        // The cast means this fragment can only be hosted by CourseDetailActivity; any other host
        // throws ClassCastException here.
        mCourseId = (activity as CourseDetailActivity).getLessonId()
        initRecycleView()
        initRefreshLayout(requireView().findViewById(R.id.refreshLayout), true)
    }

    override fun onResume() {
        super.onResume()
        // With the default load type, each return to the screen throws away earlier pages and
        // starts again from page one.
        fetchData()
    }

    override fun onRefresh() {
        super.onRefresh()
        fetchData(Constants.LOAD_TYPE_REFRESH)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        fetchData(Constants.LOAD_TYPE_MORE)
    }

    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val recycleView = requireView().findViewById<RecyclerView>(R.id.recycleView)
        recycleView.layoutManager = layoutManager
        recycleView.isNestedScrollingEnabled = false
        recycleView.isFocusable = false
        mAdapter = LearnRecordListAdapter(mData)
        recycleView.adapter = mAdapter
    }

    fun fetchData(loadType: Int = Constants.LOAD_TYPE_REFRESH) {
        // Only refresh and first load reset the pager; LOAD_TYPE_MORE keeps its state, so
        // current() reflects the page after the ones already loaded.
        if (loadType == Constants.LOAD_TYPE_REFRESH || loadType == Constants.LOAD_TYPE_FRIST) {
            mNetPage.init()
        }
        val map = hashMapOf<String, Any>()
        map["courseId"] = mCourseId
        map["current"] = mNetPage.current()
        map["size"] = mNetPage.pageSize()
        NetWorkUtil.create().getLearnRecordList(map).call(
            {
                finishRefresh()
                // handle returns the whole list to display, not just this page, so it replaces
                // mData outright.
                mData = mNetPage.handle(it.data)
                // The adapter holds its own reference, so it must be pointed at the new list
                // before notifyDataSetChanged or it would redraw the old one.
                mAdapter.mData = mData
                // The second call passes whether more pages remain, so load-more is disabled once
                // the last page arrives.
                finishRefresh(noMoreData = !mNetPage.hasNext())
                mAdapter.notifyDataSetChanged()
            },
            {
                // On failure the list is left as it was; only the refresh spinner and any loading
                // dialog are cleared and the error message is shown.
                finishRefresh()
                dismissLoadingDialog()
                toast(it.message)
            }
        )
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_learn_record_list
    }
}
