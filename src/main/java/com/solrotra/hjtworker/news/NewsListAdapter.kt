/*
 * Adapts a list of GjtNews into RecyclerView rows: every row is inflated from the single-image
 * layout and bound through NewsHolder1, and a tap builds a detail address and hands it to the
 * OnClickListener, which the owner assigns before any row is clicked.
 */
package com.solrotra.hjtworker.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.GjtNews
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ImageHandle
import com.solrotra.hjtworker.util.UIUtil

class NewsListAdapter(var mData: List<GjtNews>?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must be assigned before the first row is tapped, since reading an unset lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mOnClickListener: OnClickListener

    interface OnClickListener {
        fun onClick(url: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_one_img, parent, false)
            // Clips the row picture to rounded corners of 5 dp, turned into pixels for the current
            // screen.
            UIUtil.setClipViewCornerRadius(
                view.findViewById<ImageView>(R.id.imgNewsPic),
                ImageHandle.dp2px(App.app, 5f)
            )
        return NewsHolder1(view)
    }

    override fun getItemCount(): Int {
        // With no list, the count is zero, so onBindViewHolder and its mData dereference are not
        // reached.
        if (Checker.isEmpty(mData)) {
            return 0
        }
        return mData!!.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData!![position]
        (viewHolder as NewsHolder1).bind(bean)
        viewHolder.itemView.setOnClickListener {
            // A non-empty link goes through fixApiLink; otherwise the detail page is addressed by
            // id, so id 7 gives webHost + "newsCenterDetail?newsId=7".
            if (Checker.isNotEmpty(bean.link)) {
                mOnClickListener.onClick(Constants.Cont.fixApiLink(bean.link))
            } else {
                mOnClickListener.onClick(Constants.Cont.webHost + "newsCenterDetail?newsId=" + bean.id)
            }
        }
    }
}
