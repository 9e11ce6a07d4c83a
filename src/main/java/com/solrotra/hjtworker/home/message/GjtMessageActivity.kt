/*
 * Shows a paged list of the user's messages and marks them read as they scroll into view. loadData
 * fetches pages of 20 through pull-to-refresh and load-more and merges them into mData, which the
 * adapter displays. A scroll listener records the furthest position seen in mMaxPosition. While
 * the screen is resumed, a repeating timer calls updateMsgStatus, which sends the ids of unread
 * messages up to that position and marks them read locally on success. On destroy a final flush
 * runs, and if any read update was sent an event asks for user data to be refreshed.
 */
package com.solrotra.hjtworker.home.message

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.base.ViewPagerPhotoActivity
import com.solrotra.hjtworker.domain.GjtMessage
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.RxTimerUtil
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.socialize.utils.DeviceConfigInternal
import org.greenrobot.eventbus.EventBus

class GjtMessageActivity : MyBaseActivity() {

    lateinit var mAdapter: GjtMessageAdapter
    /**
     * One-based page number of the last requested page; reset to 1 on refresh and stepped back
     * when a load-more brings nothing.
     */
    private var mPage = 1
    private var mData: MutableList<GjtMessage>? = null
    /**
     * Highest last-visible adapter position seen so far; it only grows, and messages at or below
     * it count as seen.
     */
    private var mMaxPosition: Int = 0
    /**
     * True while a mark-read request is in flight, so timer ticks skip sending another one.
     */
    private var isUpdateing : Boolean = false
    /**
     * Set once any mark-read request has been sent, whatever its outcome; onDestroy reads it to
     * decide whether to post the refresh event.
     */
    private var isUpdate :Boolean = false
    override fun setLayoutId() = R.layout.activity_gjt_attendance_record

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

    /**
     * Refresh resets to page 1 and replaces the list; load-more increments the page and appends.
     */
    private fun loadData(loadType: Int) {
        if (loadType == Constants.LOAD_TYPE_MORE) {
            mPage++
        } else {
            mPage = 1
        }
        showLoadingDialog()
        val params = mutableMapOf<String, Any>()
        params["page"] = mPage
        params["pageSize"] = 20
        call(NetWorkUtil.create().getMessageList(params), {

            dismissLoadingDialog()
            finishRefresh()
            if (mPage == 1) {
                mData?.clear()
                mData = it.data.rows
            } else {
                if (mData == null) {

                    mData = it.data.rows

                } else {
                    // An empty page during load-more means the end was reached. The page is
                    // stepped back, so the next load-more asks for the same page again.
                    if (it.data?.rows == null || it.data?.rows?.size!! == 0) {
                        toast("没有更多数据啦");
                        finishRefresh(noMoreData = true)
                        mPage--
                    } else {
                        mData?.addAll(it.data?.rows!!)
                        // A short page also ends paging. For example, page 3 returning 7 rows
                        // appends them and marks no more data, because 7 is below the page size of
                        // 20.
                        if (it.data?.rows?.size!! < 20) {
                            finishRefresh(noMoreData = true)
                        }
                    }
                }

            }

            mAdapter.mData = mData;
            mAdapter.notifyDataSetChanged()
            // On success the empty view gets NET_NO_DATA. On failure it gets the error code
            // instead, so the empty view can tell the two cases apart.
            setEmptyViewVisable(Constants.NET_NO_DATA)
        }, {
            dismissLoadingDialog()
            finishRefresh()
            // A failed page was not loaded, so the next load-more asks for it again.
            if (loadType == Constants.LOAD_TYPE_MORE) mPage--
            toast(it.message)
            setEmptyViewVisable(it.code)
        })
    }

    private fun setEmptyViewVisable(code: Int) {
        // Null and an empty list both count as empty.
        if (mData?.size == 0 || mData == null) {
            showEmptyView(findViewById<FrameLayout>(R.id.layoutContent), code)
        } else {
            dismissEmptyView()
        }
    }


    private fun initRecycleView() {

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        val recycleView = findViewById<RecyclerView>(R.id.recycleView)
        recycleView.layoutManager = linearLayoutManager

        mAdapter = GjtMessageAdapter(mData)
        recycleView.adapter = mAdapter

        mAdapter.setOnClickItemListener(object : GjtMessageAdapter.OnClickItemListener {
            override fun onClick(bean: GjtMessage) {
                // link_type 1 opens the link as a web page. Any other type treats the link as a
                // single image and opens the photo viewer.
                if (bean.link_type == 1) {
                    PublicWebActivity.toActivity(DeviceConfigInternal.context, Constants.Cont.fixWebLink(bean.link), "消息详情", false)
                } else {
                    val imgList = java.util.ArrayList<String>()
                    imgList.add(bean.link)
                    val intent = Intent()
                    intent.putExtra("title", "消息详情")
                    intent.putStringArrayListExtra("imgList", imgList)
                    toActivity(ViewPagerPhotoActivity::class.java, intent)
                }

                // Reports the tap separately from the scroll-based read marking; both callbacks
                // are empty, so the result is ignored.
                updateCheckStatus(bean.message_id)

            }
        })

        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                LogUtils.d("滚动监听" , " onScrollStateChanged    newState = "+newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val lastVisibleItemPosition: Int =
                    (recyclerView.getLayoutManager() as LinearLayoutManager).findLastVisibleItemPosition()
                // Only a position beyond the previous maximum is recorded. Scrolling back up never
                // lowers the range that updateMsgStatus treats as seen.
                if (lastVisibleItemPosition <= mMaxPosition){
                    return
                }
                mMaxPosition = lastVisibleItemPosition

                LogUtils.d("滚动监听" , " onScrollStateChanged    findLastVisibleItemPosition = "+mMaxPosition)

            }
        })
    }

    private fun initTitle() {
        // The toolbar title is blanked so that only the centred TextView shows the heading.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = "我的消息"
        setSupportActionBar(findViewById(R.id.toolbar))
        //设置状态栏
        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar))
            .statusBarDarkFont(true, 0.2f).init()
    }


    override fun onResume() {
        super.onResume()


        // Polling runs only between onResume and onPause, so messages are marked read only while
        // the screen is in front.
        startIntervalUpdateMsg()
    }


    override fun onPause() {
        super.onPause()

        RxTimerUtil.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxTimerUtil.cancel()

        // This is a last flush of messages seen since the final timer tick. It runs after the
        // timer has been cancelled and before isUpdate is read, so a flush here counts too.
        updateMsgStatus()

        if (isUpdate){

            EventBus.getDefault()
                .post(
                    MessageEvent(
                        EventCode.USER_INFO_REFRESH,
                        "刷新用户数据",
                        null
                    )
                )
        }

    }

    /**
     * 启动间隔消息刷新
     *
     */
    private fun startIntervalUpdateMsg(){
        // Cancels first, so that a repeated onResume does not leave an earlier interval running
        // alongside the new one.
        RxTimerUtil.cancel()
        RxTimerUtil.interval(3000, object : RxTimerUtil.IRxNext {
            override fun doNext(number: Long) {

                if (!isUpdateing){
                    updateMsgStatus()

                }

            }

        })
    }

    private fun updateMsgStatus() {
        val unreadIds = arrayListOf<String>()
        val unreadMessages = arrayListOf<GjtMessage>()
        // Collects unread messages at indexes up to mMaxPosition, skipping duplicate ids. For
        // example, with mMaxPosition 4 and unread items at 2, 3 and 6, only the ids of 2 and 3 are
        // sent.
        mData?.forEachIndexed { index, data ->
            if (index <= mMaxPosition && data.is_read == 0 && !unreadIds.contains(data.message_id)) {
                unreadIds.add(data.message_id)
                unreadMessages.add(data)
            }
        }

        if (unreadIds.size == 0) {
            return
        }

        val params = mutableMapOf<String, Any>()

        params["messageIdList"] = unreadIds
        // Both flags are set before the request, so isUpdate is true even if the request later
        // fails.
        isUpdateing = true
        isUpdate = true
        call(NetWorkUtil.create().updateMsgStatus(params), {

            if (isFinishing) {
                return@call
            }
            isUpdateing = false
            updateMsgView(unreadMessages)
        }, {
            // On failure the flag is cleared and is_read is left unchanged, so the next tick sends
            // the same ids again.
            isUpdateing = false
        })
    }

    private fun updateMsgView(msgList: List<GjtMessage>) {
        if (isFinishing) {
            return
        }
        msgList.forEach {
            // The same objects held in mData are changed, so the adapter shows them as read
            // without reloading.
            it.is_read = 1
        }
        if (isFinishing) {
            return
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun updateCheckStatus(messageId: String) {
        val params = mutableMapOf<String, Any>()
        params["messageId"] = messageId
        call(NetWorkUtil.create().updateCheckStatus(params), {

        }, {

        })
    }
}
