/*
 * Shows each string in mDate as a row inflated from item_simple_text, with its text placed in
 * textName. The count is 0 when mDate is null or empty.
 */
package com.solrotra.hjtworker.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.R

class SimpleTextAdapter(var mDate: MutableList<String>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_simple_text,parent,false)
        return Holder(itemView)
    }

    override fun getItemCount(): Int {
        return if (null != mDate) {
            if (mDate!!.isNotEmpty()) {
                mDate!!.size
            }else{
                0
            }
        } else {
            0
        }
    }

    /**
     * The cast holds because onCreateViewHolder only creates Holder. The !! relies on getItemCount
     * returning 0 while mDate is null.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Holder).bind(mDate!![position])
    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(s: String) {
            // textName is looked up again on every bind, not cached in the holder.
            val textView = itemView.findViewById<TextView>(R.id.textName)
            textView.text = s
        }
    }


}
