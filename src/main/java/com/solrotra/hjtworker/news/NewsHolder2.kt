/*
 * Binds a news item whose picture comes straight from imageUrl, along with its title, source, hot
 * label and showOnlineTime as the date.
 */
package com.solrotra.hjtworker.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solrotra.hjtworker.domain.GjtNews

/**
 * 资讯列表item
 */
class NewsHolder2(itemView:View):RecyclerView.ViewHolder(itemView) {
    fun bind(bean:GjtNews){
        itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textTitle).text = bean.title
        if (bean.topFlat == 1){
            itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textHotLable).visibility = View.VISIBLE
        }else{
            itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textHotLable).visibility = View.GONE
        }
        itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textSource).text = bean.source
        itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textDate).text = bean.showOnlineTime
        // The URL is loaded as given, without fixApiLink and without placeholder or error images,
        // unlike NewsHolder1.
        Glide.with(itemView.context)
            .load(bean.imageUrl)
            .into(itemView.findViewById<ImageView>(com.solrotra.hjtworker.R.id.imgNewsPic))
    }

}
