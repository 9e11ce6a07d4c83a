/*
 * Shows a list of GjtMessage items in a RecyclerView, one row per message inflated from
 * item_gjt_message. onBindViewHolder takes the message at the position, wires the row's btn to the
 * shared mListener and hands the message to Holder.bind, which fills the text and sets the
 * visibility and icons. A null mData is treated as an empty list.
 */
package com.solrotra.hjtworker.home.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.GjtMessage
import com.solrotra.hjtworker.util.StringUtil

import kotlinx.android.synthetic.main.item_gjt_message.view.*

class GjtMessageAdapter(var mData: List<GjtMessage>?) : RecyclerView.Adapter<GjtMessageAdapter.Holder>() {
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            bean: GjtMessage,
            position: Int
        ) {
            itemView.apply {
                textSource.text = bean.body
                textTime.text = bean.push_time
                textTitle.text = bean.title
                textContent.text = bean.content
                // The button shows only when link is non-empty and link_type is not 0. For
                // example, link_type 2 with an empty link stays hidden. Both branches set
                // visibility because a recycled row may keep the other state.
                if (StringUtil.isEmpty(bean.link) || bean.link_type==0) {
                    btn.visibility = View.GONE
                }else{
                    btn.visibility = View.VISIBLE
                }
                // Any is_read value other than 1, such as 0 or 2, shows the unread tip image.
                if (1==bean.is_read){
                    imgTips.visibility = View.GONE
                }else{
                    imgTips.visibility = View.VISIBLE
                }
                // type is compared as a string, so any value other than "0", null included, gets
                // the second icon.
                if ("0" == bean.type) {
                    imgStatus.setImageResource(R.mipmap.gjt_grd_hdgg)
                } else {
                    imgStatus.setImageResource(R.mipmap.gjt_grd_xttz)
                }
            }
        }
    }
    var mListener: OnClickItemListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_gjt_message, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never reached for it.
        return mData?.size ?: 0
    }

    override fun onBindViewHolder(
        holder: Holder,
        position: Int
    ) {
        // The non-null assertion relies on getItemCount returning 0 while mData is null.
        val bean = mData!![position]
        // Set again on every bind because holders are recycled, so the click reports the message
        // now shown. mListener is read at click time, so a listener set later still applies.
        holder.itemView.findViewById<TextView>(R.id.btn).setOnClickListener {
            mListener?.onClick(bean)
        }
        holder.bind(bean, position)
    }

    fun setOnClickItemListener(l: OnClickItemListener) {
        mListener = l
    }

    interface OnClickItemListener {
        fun onClick(bean: GjtMessage)
    }
}
