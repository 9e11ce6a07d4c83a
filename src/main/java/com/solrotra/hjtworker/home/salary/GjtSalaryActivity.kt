/*
 * Shows a paged list of salary records. The first page loads on start and on pull-to-refresh, and
 * each load-more asks for the next page through getSalaryList(mPage). Each response either
 * replaces or extends mData, which is then handed to GjtSalaryAdapter. mPage changes before the
 * request and is stepped back when a load-more fails or returns null data. An empty view covers
 * layoutContent whenever mData ends up null or empty.
 */
package com.solrotra.hjtworker.home.salary

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.EntityList
import com.solrotra.hjtworker.domain.GjtSalary
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.network.subscriber.ExceptionHandle
import com.solrotra.hjtworker.util.Constants
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class GjtSalaryActivity : MyBaseActivity() {

    /**
     * Null until the first successful response. Page 1 replaces it outright, and later pages are
     * appended.
     */
    private var mData: MutableList<GjtSalary>? = null

    /**
     * 1-based page index sent to getSalaryList.
     */
    private var mPage = 1

    /**
     * Assigned in initRecycleView. onInitView runs that before the first loadData, so the callback
     * always finds it set.
     */
    lateinit var mAdapter:GjtSalaryAdapter

    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_salary
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initRecycleView()
        initRefreshLayout(findViewById<SmartRefreshLayout>(R.id.refreshLayout), true)

        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    override fun onRefresh() {
        super.onRefresh()
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        loadData(Constants.LOAD_TYPE_MORE)
    }

    private fun loadData(loadType: Int) {
        // Example: after pages 1 and 2 are shown, a load-more sets mPage to 3, and a refresh sets
        // it back to 1.
        if (loadType == Constants.LOAD_TYPE_MORE) mPage++
        else mPage = 1

        showLoadingDialog()
        // Both the success and the failure callback close the loading dialog and end the refresh
        // state.
        call(NetWorkUtil.create().getSalaryList(mPage), { it: EntityList<GjtSalary> ->
            dismissLoadingDialog()
            finishRefresh()
            if (mPage == 1) {
                mData?.clear()
                // If it.data is null here, mData becomes null and the empty view appears.
                mData = it.data?.toMutableList()
            } else {
                if (mData == null) mData = it.data?.toMutableList()
                else {
                    // Null data on a later page means nothing more to load, so mPage steps back
                    // and the next load-more asks for the same page again.
                    if (it.data != null) mData?.addAll(it.data!!)
                    else {
                        toast("没有更多数据啦")
                        finishRefresh(0, false, true)
                        mPage--
                    }
                }
            }

            // mData may have been reassigned above, so the adapter is given the current reference
            // before it is redrawn.
            mAdapter.mData = mData
            mAdapter.notifyDataSetChanged()
            // NET_NO_DATA is shown only when the list is empty, and otherwise the empty view is
            // dismissed.
            setEmptyViewVisable(Constants.NET_NO_DATA)
        }, { it: ExceptionHandle.ResponeThrowable ->
            dismissLoadingDialog()
            finishRefresh()
            // A failed page was not loaded, so the next load-more asks for it again.
            if (loadType == Constants.LOAD_TYPE_MORE) mPage--
            toast( it.message)
            // The error code reaches the empty view only if nothing has been loaded, so rows
            // already shown stay visible after a failed request.
            setEmptyViewVisable( it.code)
        })
    }


    private fun setEmptyViewVisable(code: Int) {
        if (mData == null || mData?.size == 0) {
            showEmptyView(findViewById<FrameLayout>(R.id.layoutContent), code)
        } else dismissEmptyView()
    }

    private fun initRecycleView() {
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycleView).apply {
            layoutManager = manager
            // mData is still null at this point, so the adapter starts with zero items.
            mAdapter = GjtSalaryAdapter(mData)
            adapter = mAdapter
        }
    }

    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = "工资查询"
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar)).statusBarDarkFont(true, 0.2f).init()
    }
}
