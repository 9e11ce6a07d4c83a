/*
 * Feeds a RecyclerView with cells of equal width, inflated from item_simple_icon_text. Each cell
 * is sized to the screen width divided by spanCount. The item count follows mDate, but falls back
 * to eight cells when the list is null or empty.
 */
package com.solrotra.hjtworker.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.util.AppWidthHeightUtil

class SimpleIconTextAdapter(var mDate: MutableList<String>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This value divides the screen width, so it must stay above zero. It is read only in
     * onCreateViewHolder, so a change affects only holders created afterwards.
     */
    var spanCount: Int = 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_simple_icon_text,parent,false)
        // For example, a width of 1080 with a spanCount of 4 gives cells 270 wide. The height
        // wraps the content.
        itemView.layoutParams =
            LinearLayout.LayoutParams(
                AppWidthHeightUtil.getInstance().getWidth(itemView.context) / spanCount,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
        return Holder(itemView)
    }

    override fun getItemCount(): Int {
        // Both a null list and an empty list yield eight cells.
        return if (null != mDate) {
            if (mDate!!.isNotEmpty()) {
                mDate!!.size
            }else{
                8
            }
        } else {
            8
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(s: String) {

        }
    }


}
