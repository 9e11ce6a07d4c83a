/*
 * Shows a paged list of learning-score records under a header with the total score, filtered by
 * score status. onInitView builds the title bar, list and refresh layout, then loads through the
 * refresh path. Pull-down refresh and filter changes reset mNetPage and reload the header total,
 * while load-more only asks for the next page. The status picked in the drop-down is kept in
 * mScoreStatus and sent with every list request.
 */
package com.solrotra.hjtworker.home.voice

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.FlowDetail
import com.solrotra.hjtworker.domain.LearnScore
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetPage
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.JsonData
import com.solrotra.hjtworker.util.PhoneUtil
import com.solrotra.hjtworker.widget.PopFilterStudyResult
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_voice_achievement.*
import java.util.HashMap

class AchievementActivity : MyBaseActivity() {

    /**
     * Pager state: its current page and page size go into each list request, and hasNext decides
     * whether load-more stays enabled.
     */
    private var mNetPage = NetPage<LearnScore>()
    var mAdapter: AchievementAdapter? = null
    private var mData: List<LearnScore>? = null
    private var mScoreStatus: String = ""   // 成绩状态：""-全部/1-当前有效/0-已失效
    private var mPopFilter: PopFilterStudyResult? = null    // 筛选

    override fun setLayoutId(): Int {
        return R.layout.activity_voice_achievement
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initRecycleView()
        val smartRefreshLayout: SmartRefreshLayout = findViewById(R.id.refreshLayout)
        initRefreshLayout(smartRefreshLayout, true)
        // The first load uses the refresh type, so the pager is reset and the total score is
        // fetched as well.
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    override fun onRefresh() {
        super<MyBaseActivity>.onRefresh()
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    override fun onLoadMore() {
        super<MyBaseActivity>.onLoadMore()
        loadData(Constants.LOAD_TYPE_MORE)
    }

    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycleView.layoutManager = layoutManager
        recycleView.isNestedScrollingEnabled = false
        recycleView.isFocusable = false
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = resources.getDrawable(R.drawable.shape_divider_learn_record)
        divider.setDrawable(drawable!!)
        recycleView.addItemDecoration(divider)
        mAdapter = AchievementAdapter(mData)
        recycleView.adapter = mAdapter
    }

    private fun loadData(loadType: Int) {
        // Only refresh loads (first load, pull-down, filter change) reset the pager and re-fetch
        // the header total; load-more leaves both alone.
        if (loadType == Constants.LOAD_TYPE_REFRESH) {
            mNetPage.init()
            getLearnPeriod()
        }
        showLoadingDialog()
        val params = HashMap<String, Any>()
        params["current"] = mNetPage.current()
        params["size"] = mNetPage.pageSize()
        // Sent even when empty, so "" asks for every status as the field note describes.
        params["scoreStatus"] = mScoreStatus // 学习结果
        call(NetWorkUtil.create().getLearnScoreList(params), {
            dismissLoadingDialog()
            // mData is replaced by the list the pager returns for this response, and the adapter
            // is given that same list before it is notified.
            mData = mNetPage.handle(it.data)
            mAdapter?.mData = mData
            // Stops the refresh or load-more indicator; when the pager reports no next page,
            // further load-more is turned off.
            finishRefresh(noMoreData = !mNetPage.hasNext())
            mAdapter?.notifyDataSetChanged()
        }, {
            dismissLoadingDialog()
            // On failure the indicator stops without the no-more-data flag, so the user can try
            // loading again.
            finishRefresh()
            toast(it.message)
        })
    }

    private fun getLearnPeriod() {
        call(NetWorkUtil.create().getLearnScore(), {
            val obj = JsonData.create(it.data)
            val learnScore = obj.optString("totalScore")
            // A total of "0.0" is shown as "0"; any other string is shown unchanged, e.g. "12.5"
            // stays "12.5".
            val str = if ("0.0" == learnScore) "0" else learnScore
            textPeriod.text = str
        }, {
            toast("获取学时失败")
        })
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "学习成果"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
        textRight.visibility = View.VISIBLE
        textRight.setTextColor(resources.getColor(R.color.color_009BFF))
        textRight.text = "全部"
        // The _01 arrow is shown while the filter is closed and _02 while it is open; the popup's
        // dismiss listener puts _01 back.
        setRightImage(R.mipmap.grd_ico_xxcg_xl_01)
        textRight.compoundDrawablePadding = PhoneUtil.dip2px(this, 4f)
        textRight.setOnClickListener {
            setRightImage(R.mipmap.grd_ico_xxcg_xl_02)
            showMorePop()
        }
    }

    /**
     * 设置右边图片
     * @param resId
     */
    private fun setRightImage(resId: Int) {
        val drawable = resources.getDrawable(resId)
        if (drawable != null) {
            // setCompoundDrawables draws the drawable inside its own bounds, so a 9 by 5 dp box is
            // set before it is attached.
            drawable.bounds = Rect(0, 0, PhoneUtil.dip2px(this, 9f), PhoneUtil.dip2px(this, 5f))
        }
        textRight.setCompoundDrawables(null, null, drawable, null)
    }

    private fun showMorePop() {
        // The popup and its click listeners are built only on the first tap; later taps just show
        // the same instance again.
        if (mPopFilter == null) {
            mPopFilter = PopFilterStudyResult(this)
            mPopFilter!!.setOnDismissListener {
                setRightImage(R.mipmap.grd_ico_xxcg_xl_01)
            }
            val contentView = mPopFilter!!.contentView
            contentView.findViewById<View>(R.id.tvFilterAll).setOnClickListener {
                textRight.text = "全部"
                mScoreStatus = ""
                mPopFilter?.dismiss()
                // Each option sets the label and status, dismisses the popup (which restores the
                // arrow), then reloads from the first page.
                loadData(Constants.LOAD_TYPE_REFRESH)
            }
            contentView.findViewById<View>(R.id.tvFilterValid).setOnClickListener {
                textRight.text = "当前有效"
                mScoreStatus = "1"
                mPopFilter?.dismiss()
                loadData(Constants.LOAD_TYPE_REFRESH)
            }
            contentView.findViewById<View>(R.id.tvFilterInvalid).setOnClickListener {
                textRight.text = "已失效"
                mScoreStatus = "0"
                mPopFilter?.dismiss()
                loadData(Constants.LOAD_TYPE_REFRESH)
            }
        }
        mPopFilter?.showAsDropDown(textRight)
    }

    private fun setView(data: FlowDetail) {

    }

}
