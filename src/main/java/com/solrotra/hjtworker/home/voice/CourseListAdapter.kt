/*
 * Shows a list of Course objects as rows with name, description, score and a cover image, coloured
 * by whether the course counts as studied. onCreateViewHolder inflates a row and rounds its image
 * corners; onBindViewHolder passes the item to Holder.bind and attaches a click listener. That
 * listener posts a MessageEvent carrying the Course on the default EventBus, so subscribers to
 * that code handle the tap. The list lives in the public mData, which callers can replace before
 * notifying the adapter.
 */
package com.solrotra.hjtworker.home.voice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.Course
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.ImageHandle
import com.solrotra.hjtworker.util.UIUtil

import org.greenrobot.eventbus.EventBus

class CourseListAdapter(var mData: List<Course>?) :
    RecyclerView.Adapter<CourseListAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_gjt_course, parent, false
        )
        // Rounding runs once per inflated view rather than on every rebind; the radius is 5 dp
        // converted to pixels with the App context.
        UIUtil.setClipViewCornerRadius(
            view.findViewById<ImageView>(R.id.imgIcon),
            ImageHandle.dp2px(App.app, 5f)
        )
        return Holder(view)
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows, so the adapter can exist before any data has loaded.
        return mData?.size ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // RecyclerView binds only positions below getItemCount, which is zero while mData is null.
        val item = mData!![position]
        holder.bind(item)

        // Each bind replaces the previous listener, so a recycled row always posts the course it
        // now shows.
        holder.itemView.setOnClickListener {
            //单击了视频
            EventBus.getDefault().post(MessageEvent(EventCode.ON_CLICK_VOICE_ITEM, "单击了视频", item))
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: Course) {
            itemView.findViewById<TextView>(R.id.textClassName).text = bean.courseName
            itemView.findViewById<TextView>(R.id.textDesc).text = bean.descriptionText

            //课程进度 2：已学习，其余显示为可学习
            if (bean.courseProcessStatus != 2) {
                itemView.findViewById<TextView>(R.id.textStatus).text = "可学习，拿学分"
                itemView.findViewById<TextView>(R.id.textStatus).setTextColor(itemView.context.resources.getColor(R.color.color_009BFF))
                itemView.findViewById<TextView>(R.id.textPeriod).setTextColor(itemView.context.resources.getColor(R.color.color_009BFF))
                itemView.findViewById<TextView>(R.id.textPeriodStr).setTextColor(itemView.context.resources.getColor(R.color.color_009BFF))

            } else {
                itemView.findViewById<TextView>(R.id.textStatus).text = "已学习"
                itemView.findViewById<TextView>(R.id.textStatus).setTextColor(itemView.context.resources.getColor(R.color.color_B9B9B9))
                itemView.findViewById<TextView>(R.id.textPeriod).setTextColor(itemView.context.resources.getColor(R.color.color_B9B9B9))
                itemView.findViewById<TextView>(R.id.textPeriodStr).setTextColor(itemView.context.resources.getColor(R.color.color_B9B9B9))

            }
            itemView.findViewById<TextView>(R.id.textPeriod).text = bean.courseScore
            val options =
                RequestOptions().placeholder(R.drawable.glide_list_default_placeholder).error(
                    R.drawable.glide_list_default_placeholder
                )
            // The placeholder shows while loading and also when the load fails; the URL first
            // passes through fixApiLink.
            Glide.with(itemView.context)
                .load(Constants.Cont.fixApiLink(bean.courseImageUrl)).apply(options)
                .into(itemView.findViewById<ImageView>(R.id.imgIcon))

        }
    }
}
