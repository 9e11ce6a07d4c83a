package com.solrotra.hjtworker.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.GjtNews
import com.solrotra.hjtworker.util.StringUtil

class NewsHolder3(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mImageListView = mutableListOf<ImageView>()
    fun bind(bean: GjtNews) {
        itemView.findViewById<TextView>(R.id.textTitle).text = bean.title
        // Only topFlat 1 shows the hot label; the explicit GONE keeps a recycled row from keeping
        // an earlier item's label.
        if (bean.topFlat == 1) {
            itemView.findViewById<TextView>(R.id.textHotLable).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.textHotLable).visibility = View.GONE
        }
        itemView.findViewById<TextView>(R.id.textSource).text = bean.source
        itemView.findViewById<TextView>(R.id.textDate).text = bean.showOnlineTime
        // A recycled holder drops the earlier item's pictures; this item's are loaded below.
        mImageListView.forEach { Glide.with(itemView.context).clear(it) }
        if (StringUtil.isNotEmpty(bean.imageUrl)) {
            // Views are looked up once per holder and cached, because RecyclerView reuses the
            // holder across many binds.
            if (mImageListView.size == 0) {
                mImageListView.add(itemView.findViewById(R.id.imgNewsPic1))
                mImageListView.add(itemView.findViewById(R.id.imgNewsPic2))
                mImageListView.add(itemView.findViewById(R.id.imgNewsPic3))
            }
            // imageUrl holds a comma separated list of picture addresses
            val imgs = bean.imageUrl.split(",")
            // Only the first picture view is made visible here; the others keep their layout
            // visibility.
            itemView.findViewById<ImageView>(R.id.imgNewsPic1).visibility = View.VISIBLE
            // The URL at index n loads into picture view n; URLs past the three views are not shown.
            imgs.take(mImageListView.size).forEachIndexed { index, s ->
                Glide.with(itemView.context).load(s).into(mImageListView[index])
            }
        }
    }
}
