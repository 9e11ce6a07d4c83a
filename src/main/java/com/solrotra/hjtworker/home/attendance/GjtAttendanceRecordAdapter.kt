/*
 * Binds attendance entries to list rows, derives display fields from each entry's pass time, and
 * opens a detail screen on tap. The derived date, time, weekday and date-header flag are written
 * back onto the bean itself. They therefore persist between binds, and a row can compare itself
 * against the previous one. Holder.bind only reads those fields plus the company name and the
 * direction.
 */
package com.solrotra.hjtworker.home.attendance

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.GjtAttendance
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.StringUtil

public class GjtAttendanceRecordAdapter(var mData: List<GjtAttendance>?) :
    RecyclerView.Adapter<GjtAttendanceRecordAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_gjt_attendance_record, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int = mData?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = mData!![position]
        // This must run before bind, since bind reads the fields it fills in.
        formatAttendance(position)


        holder.itemView.setOnClickListener {
            val intent = Intent(holder.itemView.context, GjtAttendanceDetailActivity::class.java)
            intent.putExtra("GjtAttendance", bean)
            holder.itemView.context.startActivity(intent)
        }

        holder.bind(bean)
    }

    /**
     * 格式化考勤记录
     */
    private fun formatAttendance(position: Int) {
        val bean = mData!![position]

        if (StringUtil.isNotEmpty(bean.CWR_PASSTIME)) {
            // The value is split on a single space, so "A B" gives date "A" and time "B". Any
            // other number of parts, such as from a double space, leaves date, time and week
            // unset.
            val split = bean.CWR_PASSTIME!!.split(" ")
            if (split.size == 2) {
                bean.date = split[0]
                bean.time = split[1]

                if (StringUtil.isNotEmpty(bean.date)) {
                    val week = DateUtil.dateToWeek(bean.date)
                    bean.week = week
                }
            }
        }

        // The first row never gets isShowDate set here. A row whose own time or previous row's
        // time is empty keeps its old flag, and the previous row's time is known only if that row
        // was already bound.
        if (position > 0) {//比较记录日期
            if (StringUtil.isNotEmpty(bean.time)) {
                val beforeBean = mData!![position - 1]
                if (StringUtil.isNotEmpty(beforeBean.time))
                    bean.isShowDate = bean.date != beforeBean.date
            }
        }
    }

    public class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: GjtAttendance) {

            if (bean.isShowDate) {
                itemView.findViewById<TextView>(R.id.textDate).visibility = View.VISIBLE

                itemView.findViewById<TextView>(R.id.textDate).text = "${bean.date}  ${bean.week}"
            } else {
                itemView.findViewById<TextView>(R.id.textDate).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.textComName).text = bean.CWR_COM_NAME
            itemView.findViewById<TextView>(R.id.textTime).text = bean.time

            // Any direction other than "in", including null, is shown with the exit label and
            // colour.
            if (bean.CWR_DIRECTION == "in") {
                itemView.findViewById<TextView>(R.id.textTypeStr).text = "进场"
                itemView.findViewById<TextView>(R.id.textTypeStr).setTextColor(itemView.context.resources.getColor(R.color.color_50D300))
            } else {
                itemView.findViewById<TextView>(R.id.textTypeStr).text = "出场"
                itemView.findViewById<TextView>(R.id.textTypeStr).setTextColor(itemView.context.resources.getColor(R.color.color_F00067))
            }

        }
    }
}
