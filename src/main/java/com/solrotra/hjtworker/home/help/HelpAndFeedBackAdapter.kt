/*
 * Shows a list of QQ numbers as rows. Each row shows a number and has a button that opens a QQ
 * chat with that number through an mqqwpa intent.
 */
package com.solrotra.hjtworker.home.help

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R

import kotlinx.android.synthetic.main.item_help_and_feed_back.view.*

class HelpAndFeedBackAdapter(var mData: List<String>?) : RecyclerView.Adapter<HelpAndFeedBackAdapter.Holder>() {

    class Holder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        fun bind() {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_help_and_feed_back, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        // A null list is treated as empty rather than raising an error.
        if (mData == null) return 0
        return mData!!.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The !! holds because getItemCount returns 0 while mData is null, so no binding happens
        // then.
        val data = mData!![position]
        // The listener is replaced on every bind and captures this position's number, so a
        // recycled row opens the chat for the number it now shows.
        holder.itemView.textAdd.setOnClickListener {
            // Opens a QQ chat with the given number; fails when QQ is not installed
            val url = ("mqqwpa://im/chat?chat_type=wpa&uin=" + data)
            // Any exception from startActivity, such as no app handling the scheme, ends in a
            // toast instead of a crash.
            try {
                holder.itemView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                holder.itemView.context.toast("请先安装QQ！")
            }
        }
        holder.itemView.textQQ.text=data
    }
}
