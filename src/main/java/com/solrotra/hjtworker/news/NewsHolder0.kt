/*
 * Binds a text-only news item, showing its title, its source, a hot label and a date taken from
 * showOnlineTime.
 */
package com.solrotra.hjtworker.news

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.domain.GjtNews

/**
 * 资讯列表item ，文字新闻
 */
class NewsHolder0(itemView:View):RecyclerView.ViewHolder(itemView) {
    fun bind(bean:GjtNews){
        itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textTitle).text = bean.title
        // Both branches set the visibility because a recycled holder may still show the label from
        // a previous item. Only topFlat 1 shows it.
        if (bean.topFlat == 1){
            itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textHotLable).visibility = View.VISIBLE
        }else{
            itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textHotLable).visibility = View.GONE
        }
        itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textSource).text = bean.source
        itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textDate).text = bean.showOnlineTime
    }
}
