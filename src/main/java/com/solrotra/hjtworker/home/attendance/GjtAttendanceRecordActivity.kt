/*
 * Shows one day's attendance list for a project, using the day and project id read from the
 * launching intent. onInitView sets up the title, extras, list and refresh layout before the first
 * fetchData, so the adapter exists when the response arrives. Pull-to-refresh sends the same
 * request again. Each success replaces the adapter's whole list, and the empty view is then chosen
 * from whatever data is held.
 */
package com.solrotra.hjtworker.home.attendance

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.DateAtte
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.network.subscriber.ExceptionHandle
import com.solrotra.hjtworker.util.Constants
import kotlinx.android.synthetic.main.activity_gjt_attendance_record.*

class GjtAttendanceRecordActivity:MyBaseActivity() {
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        getIntentData()
        initRecycleView()
        initRefreshLayout(refreshLayout, true)

        fetchData()
    }

    var mAtteDay:String = ""
    var mProjectId:String = ""

    private fun getIntentData() {
        // Both extras are required, and a missing one throws here, before the list or the refresh
        // layout is set up.
        mAtteDay = intent.getStringExtra("atteDay")!!
        mProjectId =  intent.getStringExtra("projectId")!!
    }

    private var mData: MutableList<DateAtte>? = null
    private var mPage = 0

    override fun onRefresh() {
        super.onRefresh()

        fetchData()
    }

    override fun onLoadMore() {
        super.onLoadMore()
    }


    private fun fetchData() {
        showLoadingDialog()
        val params = HashMap<String, String>()
        params["attendDate"] = mAtteDay
        params["projectId"] = mProjectId
        // On failure the previous mData is kept, so a list already shown stays visible, and the
        // empty view with the error code appears only when nothing was loaded before.
        call(NetWorkUtil.create().getAtteListByDate(params),
            { res ->
                dismissLoadingDialog()
                this.finishRefresh()
                mData = res.data?.toMutableList()
                mAdapter.mData = mData

                mAdapter.notifyDataSetChanged()

                setEmptyViewVisable(Constants.NET_NO_DATA)
            },
            { t: ExceptionHandle.ResponeThrowable ->
                dismissLoadingDialog()
                this.finishRefresh()

                toast(t.message)

                setEmptyViewVisable(t.code)
            })
    }

    private fun setEmptyViewVisable(code: Int) {
        // Null and an empty list are treated alike, and code decides what the empty view shows.
        if (mData == null || mData!!.size == 0) {
            showEmptyView(layoutContent, code)
        } else {
            dismissEmptyView()
        }
    }

    lateinit var mAdapter: DateAtteAdapter

    private fun initRecycleView() {
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycleView.layoutManager = manager

        // mData is still null here, so the list starts with no rows until fetchData hands the
        // adapter its data.
        mAdapter = DateAtteAdapter(mData)
        recycleView.adapter = mAdapter
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "考勤记录"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }


    override fun setLayoutId(): Int = R.layout.activity_gjt_attendance_record
}
