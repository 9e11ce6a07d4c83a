/*
 * Shows a list of exam records in a RecyclerView and groups them under month headings. On each
 * bind, the adapter first works out the record's month label and whether it starts a new month,
 * and writes both back onto the record. The holder then reads those fields to show either the
 * heading or the top divider line. The heading decision compares against the previous record's
 * stored label, so it depends on that record having been labelled already.
 */
package com.solrotra.hjtworker.exam

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.ExamRecord
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.StringUtil

/**
 * @Description: 点验考核记录适配器
 */
class ExamRecordAdapter(var mData: List<ExamRecord>?) :
    RecyclerView.Adapter<ExamRecordAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamRecordAdapter.Holder {
        return ExamRecordAdapter.Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_gjt_exam_record, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // A null list is shown as empty rather than failing.
        return mData?.size ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = mData!![position]
        this.formatMonth(position)
        holder.itemView.setOnClickListener {
        }
        holder.bind(record)
    }

    /*
     * 按月份分组，月份与上一条不同时显示月份标题
     */
    private fun formatMonth(position: Int) {
        val record = mData!![position]
        if (StringUtil.isNotEmpty(record.examTime)) {
            record.dateStr = DateUtil.getMonth(record.examTime) + "月"
        }
        // The first row, and any row with no month label, keeps whatever isShowDate it already
        // carries. For example, labels "3月" then "4月" make the second row show its heading, while
        // "3月" twice hides it.
        if (position > 0 && StringUtil.isNotEmpty(record.dateStr)) {
            val preItem = mData!![position - 1]
            if (StringUtil.isNotEmpty(preItem.dateStr)) {
                record.isShowDate = !record.dateStr.equals(preItem.dateStr)
            }
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(bean: ExamRecord) {
            // The heading and the top line never show together: a row that opens a month hides the
            // divider above it.
            if (bean.isShowDate) {
                itemView.findViewById<TextView>(R.id.textDate).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textDate).text = bean.dateStr
                itemView.findViewById<View>(R.id.lineTop).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.textDate).visibility = View.GONE
                itemView.findViewById<View>(R.id.lineTop).visibility = View.VISIBLE
            }
            //考试日期
            itemView.findViewById<TextView>(R.id.textTestDate).text =
                    bean.examTime
            itemView.findViewById<TextView>(R.id.textTestCount).text =
                    bean.examCount
            itemView.findViewById<TextView>(R.id.textTotalTime).text =
                    DateUtil.toString(bean.totalTime)
            itemView.findViewById<TextView>(R.id.textGrades).text =
                    bean.grade
        }
    }
}
