/*
 * Shows the news of one column as a paged pull-to-refresh list. onInitView runs first: it keeps
 * the root view, reads columnId from the arguments, builds the adapter and starts the first load.
 * Each load asks the network layer for page mNetPage.current() of that column and lets mNetPage
 * turn the reply into mData. It then shows either the empty view or the adapter's rows, and tells
 * the refresh layout whether more pages remain.
 */
package com.solrotra.hjtworker.news

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseInnerFragment
import com.solrotra.hjtworker.domain.GjtNews
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetPage
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class NewsListFragment: BaseInnerFragment() {
    /**
     * Column sent with every request; it stays empty when there are no arguments or no columnId
     * key.
     */
    private var mColumnId = ""
    private lateinit var mRootView: View
    /**
     * Holds the paging position; handle() yields the list to show and hasNext() decides whether
     * load-more stays available.
     */
    private var mNetPage = NetPage<GjtNews>(Constants.PAGE_SIZE)
    private var mAdapter: NewsListAdapter? = null
    private var mData: List<GjtNews>? = null

    override fun setLayoutId(): Int {
        return R.layout.layout_reftresh_list
    }

    override fun onInitView(rootView: View) {
        mRootView = rootView
        // Order matters: columnId must be read before the first request, and the adapter must
        // exist before setView dereferences mAdapter.
        getArgumentsData()
        initRecycleView()
        initRefreshLayout(view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout), true)
        loadData(Constants.LOAD_TYPE_FRIST)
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
        // First load and refresh restart paging from the beginning, while load-more continues from
        // where mNetPage stands.
        if (loadType == Constants.LOAD_TYPE_REFRESH || loadType == Constants.LOAD_TYPE_FRIST) {
            mNetPage.init()
        }
        // Only the first load shows the progress bar.
        showLoadingDialog(loadType)

        NetWorkUtil.create()
            .getNewsList(mColumnId, mNetPage.current(), mNetPage.pageSize())
            .call({ page ->
                dismissLoadingDialog()
                // mData is whatever mNetPage.handle returns for this reply; an empty result shows
                // the no-data view in place of the list.
                mData = mNetPage.handle(page.data)
                if (Checker.isEmpty(mData)) {
                    showEmptyView(mRootView.findViewById<FrameLayout>(R.id.layoutContent), Constants.NET_NO_DATA)
                } else {
                    setView()
                }
                // When mNetPage reports no next page, the refresh layout is told that there is no
                // more data to load.
                finishRefresh(noMoreData = !mNetPage.hasNext())
            }) {
                // On failure the message is toasted, loading and refreshing stop, and the empty
                // view shows the error code.
                toast(it.message)
                dismissLoadingDialog()
                finishRefresh()
                showEmptyView(mRootView.findViewById<FrameLayout>(R.id.layoutContent), it.code)
                // session expired: log the user out
                if (it.code == 40301) {
                    LoginUtil.loginOut()
                }
            }
    }

    private fun setView() {
        dismissEmptyView()
        // The adapter was built with mData while it was still null, so the fresh list is assigned
        // here and every row is redrawn.
        mAdapter!!.mData = mData
        mAdapter?.notifyDataSetChanged()
    }

    private fun getArgumentsData() {
        val bundle = this.arguments
        if (bundle != null) {
            mColumnId = bundle.getString("columnId", "")
        }
    }

    private fun initRecycleView() {
        val mLayoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        mRootView.findViewById<RecyclerView>(R.id.recycleView).run {
            layoutManager = mLayoutManager
            // Built before any response arrives, so it starts with zero rows.
            mAdapter = NewsListAdapter(mData).apply {
                mOnClickListener = object: NewsListAdapter.OnClickListener {
                    override fun onClick(url: String) {
                        // The address from the adapter goes through fixWebLink before the web page
                        // opens.
                        PublicWebActivity.toActivity(activity, Constants.Cont.fixWebLink(url), "新闻详情", false)
                    }
                }
            }
            adapter = mAdapter
        }
    }

    fun showLoadingDialog(loadType: Int) {
        if (loadType == Constants.LOAD_TYPE_FRIST) {
            mRootView.findViewById<ProgressBar>(R.id.progressBar1).visibility = View.VISIBLE
        }
    }

    /**
     * Hides the progress bar whatever the load type, so calling it after refresh or load-more does
     * no harm.
     */
    override fun dismissLoadingDialog() {
        mRootView.findViewById<ProgressBar>(R.id.progressBar1).visibility = View.GONE
    }
}
