/*
 * Binds a list of LearnRecord entries to RecyclerView rows inflated from item_learn_record. mData
 * is a public var, so callers can replace it. getItemCount treats a null list as empty. Each row
 * shows the video name, formatted start and end times, and a type label whose colours depend on
 * its text.
 */
package com.solrotra.hjtworker.home.lesson

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.LearnRecord
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.SpannableUtil
import kotlinx.android.synthetic.main.item_learn_record.view.*

import java.util.Date

class LearnRecordListAdapter(
        var mData: MutableList<LearnRecord>?
) : RecyclerView.Adapter<LearnRecordListAdapter.RecordHolder>() {

    class RecordHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        fun bind(bean: LearnRecord) {
            // Both times go through Date, which reads them as epoch milliseconds. The "MM-dd
            // HH:mm" pattern drops year and seconds, so a start at 09:05:30 shows only as 09:05
            // after the month and day.
            val start = DateUtil.toString(Date(bean.startTime), "MM-dd HH:mm")
            val end = DateUtil.toString(Date(bean.endTime), "MM-dd HH:mm")

            // The start time is dark grey and is followed by the suffix " 开始" in lighter grey,
            // both at size 12.
            itemView.tvStartTime.text = SpannableUtil.builder(start)
                    .setTextColor(Color.parseColor("#333333"))
                    .setTextSize(12.0)
                    .append(" 开始")
                    .setTextColor(Color.parseColor("#999999"))
                    .setTextSize(12.0)
                    .create()
            itemView.tvVideoName.text = bean.videoName
            itemView.tvVideoEndTime.text = end
            itemView.tvType.text = bean.videoTypeText
            // Exact string match: only the label "通用" gets light blue text and bg_radius_339af7;
            // any other text, including null, gets the dark blue style.
            if (bean.videoTypeText == "通用") {
                itemView.tvType.setTextColor(Color.parseColor("#009bff"))
                itemView.tvType.background =
                        itemView.context.resources.getDrawable(R.drawable.bg_radius_339af7)
            } else {
                itemView.tvType.setTextColor(Color.parseColor("#1e3383"))
                itemView.tvType.background =
                        itemView.context.resources.getDrawable(R.drawable.bg_radius_1d3b7e)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(
                        R.layout.item_learn_record,
                        parent,
                        false
                )
        return RecordHolder(view)
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun onBindViewHolder(recordHolder: RecordHolder, position: Int) {
        // Relies on position being inside mData; when mData is null getItemCount returns 0, so no
        // row is bound.
        recordHolder.bind(mData!![position])
    }
}
