/*
 * Binds a list of LearnScore records into RecyclerView rows inflated from item_gjt_voice_record,
 * showing each record's lesson name, a validity range built from its create and invalid times, and
 * its pass score. Holder.bind chooses the row's status label and text colours from the record's
 * status() value. The adapter reads mData directly, so a caller that replaces the list must notify
 * the adapter itself, and setOnClickItemListener only stores a listener.
 */
package com.solrotra.hjtworker.home.voice

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.LearnScore
import com.solrotra.hjtworker.util.DateUtil

import kotlinx.android.synthetic.main.item_gjt_voice_record.view.*

class AchievementAdapter(var mData: List<LearnScore>?) :
    RecyclerView.Adapter<AchievementAdapter.Holder>() {
    // Fills one row. Each status branch sets the label and all four text colours because a
    // recycled holder still carries the styling of the row it showed before.
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: LearnScore, position: Int) {
            itemView.textName.text = bean.lessonName
            itemView.textDate.text = "有效期：" + DateUtil.toString(bean.createTime) + " 到 " +
                    DateUtil.toString(bean.invalidTime)
            itemView.textPeriod.text = bean.passScore
            // With status -1, every text is greyed and the label is disabled. With 0, the label is
            // enabled and the colours are normal. With 1, the label is cleared and hidden but
            // keeps its space (INVISIBLE, not GONE). Any other value leaves the previous styling
            // untouched.
            when (bean.status()) {
                -1 -> {
                    with(itemView.tvStatus) {
                        isEnabled = false
                        visibility = View.VISIBLE
                        text = "已失效"
                    }
                    itemView.textDate.setTextColor(Color.parseColor("#b9b9b9"))
                    itemView.textName.setTextColor(Color.parseColor("#b9b9b9"))
                    itemView.textPeriod.setTextColor(Color.parseColor("#b9b9b9"))
                    itemView.textPeriodStr.setTextColor(Color.parseColor("#b9b9b9"))
                }

                0 -> {
                    with(itemView.tvStatus) {
                        isEnabled = true
                        visibility = View.VISIBLE
                        text = "即将失效"
                    }
                    itemView.textDate.setTextColor(Color.parseColor("#999999"))
                    itemView.textName.setTextColor(Color.parseColor("#333333"))
                    itemView.textPeriod.setTextColor(Color.parseColor("#333333"))
                    itemView.textPeriodStr.setTextColor(Color.parseColor("#333333"))
                }

                1 -> {
                    with(itemView.tvStatus) {
                        isEnabled = true
                        visibility = View.INVISIBLE
                        text = ""
                    }
                    itemView.textDate.setTextColor(Color.parseColor("#999999"))
                    itemView.textName.setTextColor(Color.parseColor("#333333"))
                    itemView.textPeriod.setTextColor(Color.parseColor("#333333"))
                    itemView.textPeriodStr.setTextColor(Color.parseColor("#333333"))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gjt_voice_record, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so RecyclerView never calls onBindViewHolder and never
        // reaches the non-null assertion there.
        return mData?.size ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(mData!![position], position)
    }

    var mListener: OnClickItemListener? = null

    interface OnClickItemListener {
        fun onClick(bean:LearnScore)
    }

    fun setOnClickItemListener(l: OnClickItemListener) {
        mListener = l
    }
}
