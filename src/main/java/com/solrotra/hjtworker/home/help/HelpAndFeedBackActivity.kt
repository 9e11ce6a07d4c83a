/*
 * Runs the help-and-feedback screen: it sets up the title bar, attaches the consult and call
 * button listeners, then fetches customer-service data behind a loading dialog. The result is kept
 * in mData. The button listeners read mData when tapped. When mData lists QQ numbers, they fill a
 * three-column grid through HelpAndFeedBackAdapter.
 */
package com.solrotra.hjtworker.home.help

import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.HelpAndFeedback
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.CallPhoneUtil
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.webview.PublicWebActivity

import kotlinx.android.synthetic.main.activity_gjt_help_and_feed_back.*

class HelpAndFeedBackActivity : MyBaseActivity() {
    // Stays null until a fetch succeeds, so a tap made before the response arrives, or after a
    // failed fetch, only shows a toast.
    private var mData: HelpAndFeedback? = null
    private var mAdapter: HelpAndFeedBackAdapter? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_help_and_feed_back
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initListener()
        loadData()
    }

    private fun loadData() {
        showLoadingDialog()
        // The first callback takes the response and the second the error, and both dismiss the
        // dialog first so it closes either way.
        NetWorkUtil
            .create()
            .getCustomservice()
            .call({
                dismissLoadingDialog()
                mData = it.data
                setView()
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    // The grid is built only when qqs holds at least one number; otherwise recyclerView gets no
    // adapter and shows nothing.
    private fun setView() {
        if (mData != null && mData!!.qqs != null && mData!!.qqs!!.size != 0) {
            initRecycleView()
        }

    }

    private fun initListener() {
        textConsult.setOnClickListener {
            if (mData == null || StringUtil.isEmpty(mData!!.url)) {
                toast("客服很懒，没有留下咨询链接")
                return@setOnClickListener
            }
            PublicWebActivity.toActivity(this, Constants.Cont.fixWebLink(mData!!.url), "", false)
        }

        textCall.setOnClickListener {
            if (mData == null || StringUtil.isEmpty(mData!!.telephone)) {
                toast("客服很懒，没有留下联系电话")
                return@setOnClickListener
            }
            CallPhoneUtil().call(this, mData!!.telephone)
        }
    }


    private fun initRecycleView( ) {
        // The column count of 3 must match the % 3 checks in MySpaceItemDecoration, or the edge
        // spacing lands on the wrong items.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
        recyclerView.addItemDecoration(MySpaceItemDecoration(30))
        // The !! holds because setView calls this only after checking that mData and qqs are
        // non-null.
        mAdapter = HelpAndFeedBackAdapter(mData!!.qqs)
        recyclerView.adapter = mAdapter
    }


    // Spacing for a three-column grid: full space on the outer edges, half space between columns.
    class MySpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        /**
         * Example with space 30: position 3 (3 % 3 == 0) gets left 30 and right 15, position 4
         * gets 15 and 15, and position 5 gets 15 and 30; top and bottom are not set here.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = space
                outRect.right = space / 2
            } else if (parent.getChildLayoutPosition(view) % 3 == 1) {
                outRect.left = space / 2
                outRect.right = space / 2
            } else if (parent.getChildLayoutPosition(view) % 3 == 2) {
                outRect.left = space / 2
                outRect.right = space
            } else if (parent.getChildLayoutPosition(view) % 3 == 0) {
                outRect.left = space
                outRect.right = space / 2
            }
        }

    }

    private fun initTitle() {
        // Blanking the toolbar title leaves textCenterTitle as the only visible heading.
        toolbar.title = ""
        textCenterTitle.text = "帮助与反馈"
        setSupportActionBar(toolbar)
        getImmersionBar().titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

}
