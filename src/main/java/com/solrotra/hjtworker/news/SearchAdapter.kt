/*
 * Binds news search results to rows that show the title with the keyword highlighted, the source
 * and the time. Tapping a row opens a web detail page. The activity sets the keyword through
 * setKeyWorld and replaces mDate before calling notifyDataSetChanged, so rows bound afterwards use
 * the latest values. Every position uses the one row layout and view type.
 */
package com.solrotra.hjtworker.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.GjtNews
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import kotlinx.android.synthetic.main.item_search_news.view.*

/**
 * Gjt搜索列表
 */
class SearchAdapter(var mDate: List<GjtNews>?) : RecyclerView.Adapter<SearchAdapter.Holder>() {
    private var mHeaderCount = 0
    private val VIEW_TYPE_HEADER = 1
    private val VIEW_TYPE_NOMAL = 2

    private var mKeyWorld = ""
    fun setKeyWorld(str: String){
        mKeyWorld = str
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_news, parent, false)
        return Holder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_NOMAL
    }

    // A null or empty list returns mHeaderCount, which stays 0 here, so no rows appear; a list of
    // 5 gives 5.
    override fun getItemCount(): Int {
        return when {
            mDate.isNullOrEmpty() -> mHeaderCount
            else -> mDate!!.size + mHeaderCount
        }
    }

    override fun onBindViewHolder(viewHolder: Holder, position: Int) {
        val news = mDate!![position]
        viewHolder.bind(news,mKeyWorld)
        viewHolder.itemView.setOnClickListener {
            // A non-empty link goes through fixWebLink. Otherwise the URL is built from webHost
            // and the id, so id 12 gives webHost + "newsCenterDetail?newsId=12".
            val link = if (Checker.isNotEmpty(news.link)) Constants.Cont.fixWebLink(news.link) else Constants.Cont.webHost + "newsCenterDetail?newsId=" + news.id
            PublicWebActivity.toActivity(viewHolder.itemView.context, link,"新闻详情",false)
        }

    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: GjtNews,keyWorld:String) {
            // The title comes from StringUtil.highlight with the current keyword and colour
            // #0079EC.
            itemView.textTitle.text = StringUtil.highlight(itemView.textTitle.context,bean.title,keyWorld,"#0079EC",0,0)
            itemView.textSource.text = bean.source
            itemView.textTime.text = bean.showOnlineTime
        }
    }
}
