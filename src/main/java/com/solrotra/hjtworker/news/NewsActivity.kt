/*
 * Shows news columns as tabs over a ViewPager, with one NewsListFragment per column. onInitView
 * reads the optional columnId extra before requesting the column list, so the id is already known
 * when the async reply builds the pages. intTabAndViewPage then selects the tab whose column
 * matches that id. The title bar, back button and search field are wired independently of the
 * request.
 */
package com.solrotra.hjtworker.news

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.android.framework.extension.toActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseViewPagerAdapter
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.GjtNewsColumn
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.LoginUtil
import com.flyco.tablayout.SlidingTabLayout

class NewsActivity:MyBaseActivity() {
    private var mTabList:List<GjtNewsColumn>? = null  //栏目列表
    /**
     * This is zero when the extra is absent, which leaves the first tab selected unless some
     * column's id is "0".
     */
    private var mColumnId:Long = 0 //可以直接传入栏目列表id，直接跳转到该栏目
    private val mFragmentList by lazy { mutableListOf<Fragment>() }
    /**
     * Tab to open. It is set while the pages are built and stays at the first tab when no column
     * matches.
     */
    private var mIndex = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_news_viewpage
    }

    override fun enabledImmersionBar(): Boolean {
        return false
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        getIntentData()
        getNewsColumn()
        initTitle()
    }
    /**
     *  上个界面传过来的数据
     * */
    private fun getIntentData(){
        mColumnId = intent.getLongExtra("columnId", 0)
    }
    /**
     * 获取新闻栏目列表
     * */
    private fun getNewsColumn(){
        showLoadingDialog()
        NetWorkUtil.create().getNewsColumnList().call({
            dismissLoadingDialog()
            mTabList = it.data
            intTabAndViewPage()
        }, {
            dismissLoadingDialog()
            // A 40301 code from the server ends the login session, while other errors only close
            // the dialog.
            if (it.code == 40301)
                LoginUtil.loginOut()

        })
    }

    private fun intTabAndViewPage(){
        // Nothing is built when the server returns no columns, so the pager is left without an
        // adapter.
        if (mTabList.isNullOrEmpty()) return
        var tabs = mutableListOf<String>()
        mTabList?.forEachIndexed { i, column ->
            val newsListFragment = NewsListFragment()
            // Ids are strings, so the long is converted before comparing. For example, columnId 7
            // with ids "3", "7", "9" gives index 1.
            if (column.id == mColumnId.toString()){

                mIndex = i
            }
            tabs.add(column.cateName)
            val bundle = Bundle()
            // Each fragment receives its column id as a String argument.
            bundle.putString("columnId", column.id)
            newsListFragment.arguments=bundle
            mFragmentList.add(newsListFragment)
        }
        /*如果当前资讯类目不到四个，设置平均分布item*/
        if (mTabList?.size!! <= 4) {
            findViewById<SlidingTabLayout>(R.id.tabLayoutNews).isTabSpaceEqual = true
        } else {
            /*超过四个，则使用自适应宽度*/
            findViewById<SlidingTabLayout>(R.id.tabLayoutNews).isTabSpaceEqual = false
            findViewById<SlidingTabLayout>(R.id.tabLayoutNews).setTabPadding(10f)
        }

        val viewPagerNews = findViewById<ViewPager>(R.id.viewPagerNews)
        viewPagerNews.adapter = BaseViewPagerAdapter(supportFragmentManager, tabs, mFragmentList)
        findViewById<SlidingTabLayout>(R.id.tabLayoutNews).setViewPager(viewPagerNews)
        // Keeps two pages on each side of the current one alive. The selected tab is applied only
        // after the adapter and the tab layout are attached.
        viewPagerNews.offscreenPageLimit = 2
        viewPagerNews.currentItem =mIndex
    }
    /**
     *  初始化标题
     * */
    private fun initTitle(){
        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar)).navigationBarColor("#ffffff").init()
        setSwipeBackEnable(false)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.editSearch).setOnClickListener {
            toActivity(SearchActivity::class.java)
        }
    }
}
