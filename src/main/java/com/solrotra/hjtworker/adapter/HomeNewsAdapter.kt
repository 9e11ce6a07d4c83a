/*
 * Feeds GjtHotNews items to an XMarqueeView: the marquee asks getItemCount for the size, gets a
 * fresh row from onCreateView, and fills it in onBindView. Binding puts the item's title into the
 * row's text view. A tap on the row opens NewsActivity for that item's category.
 */
package com.solrotra.hjtworker.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.GjtHotNews
import com.solrotra.hjtworker.news.NewsActivity
import com.stx.xmarqueeview.XMarqueeView
import com.stx.xmarqueeview.XMarqueeViewAdapter

class HomeNewsAdapter(datas: List<GjtHotNews>): XMarqueeViewAdapter<GjtHotNews>(datas) {

    override fun getItemCount(): Int {
        // A null or empty list reports zero items, so the marquee has nothing to bind.
        return if (mDatas != null && !mDatas.isEmpty()) {
            mDatas.size
        } else 0
    }

    override fun onCreateView(parent: XMarqueeView): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_home_news, null);
    }

    override fun onBindView(parent: View, view: View, position: Int) {
        // Stops mDatas[position] from throwing when the list is empty.
        if (mDatas.isEmpty()) {
            return
        }
        val news = mDatas[position]
        val tvContent = view.findViewById<View>(com.solrotra.gxbworker.R.id.textName) as TextView
        tvContent.text = news.title
        view.setOnClickListener {
            // The putExtra below turns cateId into a Long: "12" becomes 12L, and a value that does
            // not parse as a Long, such as "abc", becomes 0L.
            var intent: Intent = Intent(view.context, NewsActivity::class.java)
            // The category id is sent under the key "columnId", not "cateId", as the Long NewsActivity reads.
            intent.putExtra("columnId", news.cateId.toLongOrNull() ?: 0L)
            view.context.startActivity(intent)
        }
    }
}
