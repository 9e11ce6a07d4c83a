/*
 * Lists DateAtte attendance records in a RecyclerView, one row per record. Holder.bind turns each
 * record's passTime milliseconds into a date with its weekday and a time of day. It shows the date
 * header only on the first row and picks the colour of the direction text from that text. Tapping
 * a row opens GjtAttendanceDetailActivity and passes the record id as the "id" extra, which that
 * screen uses to fetch the details.
 */
package com.solrotra.hjtworker.home.attendance

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.DateAtte
import com.solrotra.hjtworker.util.DateUtil
import java.util.Date

/**
 * mData is a public var. After replacing it, the owner must notify the adapter so that the item
 * count and the bound rows agree.
 */
class DateAtteAdapter(var mData: List<DateAtte>?) :
    RecyclerView.Adapter<DateAtteAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_gjt_attendance_record, parent, false)
        return Holder(v)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder and its !! are never reached while
        // mData is null.
        return mData?.size ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val atte = mData!![position]
        // The listener is set again on every bind because holders are recycled, so each row's
        // click opens the record currently bound to it.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(holder.itemView.context, GjtAttendanceDetailActivity::class.java)
                intent.putExtra("id", atte.id)
                holder.itemView.context.startActivity(intent)
            }
        })
        holder.bind(atte, position)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: DateAtte, position: Int) {
            // Only position 0 shows textDate. Every other row hides it even though its text is
            // still set below.
            itemView.findViewById<TextView>(R.id.textDate).visibility =
                if (position == 0) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.textDate).text = parseToDate(bean.passTime)
            itemView.findViewById<TextView>(R.id.textComName).text = bean.projectName
            itemView.findViewById<TextView>(R.id.textTime).text = parseToTime(bean.passTime)
            itemView.findViewById<TextView>(R.id.textTypeStr).text = bean.passDirectionText
            // Direction text equal to this literal gets color_50D300; any other value, including
            // null, gets color_F00067.
            if (bean.passDirectionText == "入场") {
                itemView.findViewById<TextView>(R.id.textTypeStr).setTextColor(itemView.context.resources.getColor(R.color.color_50D300))
            } else {
                itemView.findViewById<TextView>(R.id.textTypeStr).setTextColor(itemView.context.resources.getColor(R.color.color_F00067))
            }
        }

        /**
         * Formats the millis as yyyy-MM-dd, then adds a space and DateUtil.dateToWeek of that same
         * date string.
         */
        private fun parseToDate(time: Long): String {
            val date = DateUtil.toString(Date(time), "yyyy-MM-dd")
            return date + " " + DateUtil.dateToWeek(date)
        }

        /**
         * HH gives a 24-hour clock, so a pass at 3 in the afternoon shows as 15:00:00.
         */
        private fun parseToTime(time: Long): String {
            return DateUtil.toString(Date(time), "HH:mm:ss")
        }
    }

}
