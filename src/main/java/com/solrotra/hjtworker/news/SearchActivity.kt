/*
 * Runs a keyword news search. Pressing the keyboard action or the right-hand button stores the
 * trimmed keyword, and loadData then requests the page that mNetPage currently points to. A new
 * search or a refresh resets mNetPage before the request, while load-more continues from where it
 * is. The content returned by mNetPage.handle decides whether the empty prompt or the result list
 * is shown. The list and its refresh layout are built only on the first non-empty result, and
 * later loads hand the same adapter the new list and keyword.
 */
package com.solrotra.hjtworker.news

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.GjtNews
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetPage
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.StringUtil
import kotlinx.android.synthetic.main.activity_search.*

/**
 * @desc 搜索
 */
class SearchActivity : MyBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initOnClick()
    }

    private fun initRecycleView(){
        val linearLayoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        mAdapter = SearchAdapter(mData)
        recyclerView.adapter = mAdapter
    }

    override fun onRefresh() {
        super.onRefresh()
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        loadData(Constants.LOAD_TYPE_MORE)
    }

    private var mAdapter: SearchAdapter?=null
    private var mData: List<GjtNews>?=null

    private var mNetPage = NetPage<GjtNews>(Constants.PAGE_SIZE)
    private var mKeyword = ""

    // The editor listener returns true so the keyboard action counts as handled, and it runs the
    // same search as tapping layoutRight.
    private fun initOnClick(){
        editSearch.setOnEditorActionListener { textView, i, keyEvent ->
            search()
            true
        }
        imgBack.setOnClickListener {
            finish()
        }
        layoutRight.setOnClickListener {
            search()
        }
    }

    // Blank or whitespace-only input only shows a toast, so mKeyword and the current results stay
    // unchanged.
    private fun search() {
        val keyword = editSearch.text.toString().trim()
        when {
            StringUtil.isEmpty(keyword) -> toast("请输入需要搜索的内容")
            else -> {
                mKeyword = keyword
                loadData(Constants.LOAD_TYPE_FRIST)
            }
        }
    }

    // The loading dialog is shown before every request and dismissed on both success and failure.
    // finishRefresh gets noMoreData when mNetPage reports no next page, and the error path calls
    // it without that flag.
    private fun loadData(loadType: Int) {
        if(loadType== Constants.LOAD_TYPE_REFRESH
            || loadType== Constants.LOAD_TYPE_FRIST){
            mNetPage.init()
        }
        showLoadingDialog()
        val call = NetWorkUtil.create().searchNews(mKeyword,mNetPage.current(),mNetPage.pageSize())
        call.call({ data->
            dismissLoadingDialog()
            val content = mNetPage.handle(data.data)
            if(Checker.isEmpty(content)){
                showEmptyView(true)
                // textRight turns grey when nothing is found and blue when there are results.
                textRight.setTextColor(resources.getColor(R.color.color_999999))
            }else{
                showDataView(content)
                textRight.setTextColor(resources.getColor(R.color.color_2084F6))
            }
            finishRefresh(noMoreData = mNetPage.hasNext().not())
        },{ error->
            toast(error.message)
            dismissLoadingDialog()
            finishRefresh()
        })
    }

    private fun showDataView(list: List<GjtNews>){
        showEmptyView(false)
        layoutHistory.visibility = View.GONE
        mData = list
        // A null adapter means this is the first non-empty result. mData is already set, so
        // initRecycleView builds the adapter with it, and the ?. calls below reach that adapter.
        if(mAdapter==null){
            initRecycleView()
            initRefreshLayout(refreshLayout,true)
        }
        mAdapter?.setKeyWorld(mKeyword)
        mAdapter?.mDate = mData
        mAdapter?.notifyDataSetChanged()
        recyclerView.visibility = View.VISIBLE
    }

    private fun showEmptyView(isShow: Boolean){
        emptyView.visibility = if(isShow) View.VISIBLE else View.GONE
        emptyView.setPromptText("未找到内容，换个关键字再搜搜看~")
    }

    private fun initTitle() {
        toolbar.title = ""
        immersionBar.titleBar(toolbar)
            .keyboardEnable(true)
            .keyboardMode(4)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

}
