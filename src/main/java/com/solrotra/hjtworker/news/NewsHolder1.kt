/*
 * Binds a news item with a cover image. Unlike the other holders, it hides an empty source and
 * shows createTime as the date.
 */
package com.solrotra.hjtworker.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solrotra.hjtworker.domain.GjtNews
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants

/**
 * 资讯列表item
 */
class NewsHolder1(itemView:View):RecyclerView.ViewHolder(itemView) {
    fun bind(bean:GjtNews){
        itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textTitle).text = bean.title
        if (bean.topFlat == 1){
            itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textHotLable).visibility = View.VISIBLE
        }else{
            itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textHotLable).visibility = View.GONE
        }
        // The visibility is reset on every bind, so a recycled row becomes visible again when its
        // new item has a source.
        itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textSource).visibility = when(Checker.isEmpty(bean.source)){
            true -> View.GONE
            false -> View.VISIBLE
        }
        itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textSource).text = bean.source
        itemView.findViewById<TextView>(com.solrotra.hjtworker.R.id.textDate).text = bean.createTime
        // The same default drawable appears while the cover loads and when loading fails.
        val options = RequestOptions()
            .placeholder(com.solrotra.hjtworker.R.drawable.glide_list_default_placeholder)
            .error(com.solrotra.hjtworker.R.drawable.glide_list_default_placeholder)
        Glide.with(itemView.context)
            .load(Constants.Cont.fixApiLink(bean.coverPhoto))
            .apply(options)
            .into(itemView.findViewById<ImageView>(com.solrotra.hjtworker.R.id.imgNewsPic))
    }

}
