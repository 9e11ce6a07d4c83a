/*
 * Shows the user's exam records as a paged list with pull-to-refresh and load-more. NetPage holds
 * the paging state. loadData requests the current page and merges the result through
 * mNetPage.handle. It then hands the merged list to the adapter and shows or hides the empty view.
 * onInitView builds the list before the first load, so the success callback finds an adapter to
 * update.
 */
package com.solrotra.hjtworker.exam

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.ExamRecord
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetPage
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ExamRecordActivity : MyBaseActivity() {

    private var mAdapter: ExamRecordAdapter? = null
    /**
     * Paging state. It is reset by init() before a refresh and kept as is for load-more.
     */
    private var mNetPage = NetPage<ExamRecord>()
    /**
     * Replaced by the list that mNetPage.handle returns after each successful load, and then given
     * to the adapter.
     */
    private var mData: MutableList<ExamRecord> = mutableListOf()

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()

        initRefreshLayout(findViewById<SmartRefreshLayout>(R.id.refreshLayout), true)
        initRecycleView()
        // The first load uses the refresh type, so paging starts from a freshly initialised
        // NetPage.
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = layoutManager
        mAdapter = ExamRecordAdapter(mData)
        findViewById<RecyclerView>(R.id.recycleView).adapter = mAdapter
    }

    override fun onRefresh() {
        super.onRefresh()
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    private fun loadData(loadType: Int) {
        // Only refresh and first-load reset the paging. Load-more keeps the current NetPage state.
        if (loadType == Constants.LOAD_TYPE_REFRESH || loadType == Constants.LOAD_TYPE_FRIST) {
            mNetPage.init()
        }
        showLoadingDialog()

        NetWorkUtil.create().getExamRecordList(mNetPage.current(), mNetPage.pageSize())
            .call({
                dismissLoadingDialog()
                mData = mNetPage.handle(it.data)


                mAdapter?.mData = mData
                // When hasNext() is false, the refresh layout is finished with noMoreData set,
                // which ends further load-more.
                finishRefresh(noMoreData = !mNetPage.hasNext())
                mAdapter?.notifyDataSetChanged()

                // On success, the empty view appears only if the merged list is empty, using the
                // NET_NO_DATA status.
                setEmptyViewVisiable(Constants.NET_NO_DATA)
            },
                {
                    dismissLoadingDialog()
                    finishRefresh()
                    toast(it.message)
                    // On failure, mData is left unchanged. The empty view therefore appears, with
                    // the error code, only if no records were loaded before.
                    setEmptyViewVisiable(it.code)
                })

    }

    /**
     * Shows the empty view inside layoutContent when mData is empty, and removes it otherwise.
     */
    private fun setEmptyViewVisiable(netStatus: Int) {
        if (Checker.isEmpty(mData)) {
            showEmptyView(findViewById<FrameLayout>(R.id.layoutContent), netStatus)
        } else {
            dismissEmptyView()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        loadData(Constants.LOAD_TYPE_MORE)
    }

    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = "\u7b54\u9898\u8bb0\u5f55"
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar))
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_exam_record
    }
}
