/*
 * Feeds a list of Game entries into a RecyclerView, one row per game showing an icon, a name and a
 * player count. onBindViewHolder reads the entry at the position, attaches a click that opens
 * PublicWebActivity with that game's url, and then hands the entry to Holder.bind to fill the
 * views.
 */
package com.solrotra.hjtworker.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.Game
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.GlideImageLoadUtil
import com.solrotra.hjtworker.widget.webview.PublicWebActivity

class HomeSecondFloorAdapter(var mData: List<Game>?) : RecyclerView.Adapter<HomeSecondFloorAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_second_floor, parent, false)
        return Holder(view)
    }

    /**
     * Replaces the list reference without copying it; a null argument becomes an empty list, so
     * getItemCount then reports 0.
     */
    fun updateData(data: List<Game>?) {
        mData = data ?: mutableListOf()
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Indexing only happens when getItemCount gave a size above 0, and that needs mData to be
        // non-null.
        val bean = mData!![position]
        holder.itemView.setOnClickListener {
            PublicWebActivity.toActivity(holder.itemView.context, bean.url)
        }
        holder.bind(bean, position)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(bean: Game, position: Int) {
            GlideImageLoadUtil.instance.loadImageOnListView(Constants.Cont.fixApiLink(bean.icon), itemView.findViewById(R.id.ivIcon))

            itemView.findViewById<TextView>(R.id.tvName).text = bean.name
            itemView.findViewById<TextView>(R.id.tvCount).text = "${bean.playerCount}在玩"
        }
    }
}
