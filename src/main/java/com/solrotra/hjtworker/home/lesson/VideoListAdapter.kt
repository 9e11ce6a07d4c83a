/*
 * Shows a list of Video items in a RecyclerView, one row per video. onCreateViewHolder inflates
 * each row, and onBindViewHolder takes the Video at that position from mData. Holder.bind then
 * styles the row by completion and type. Tapping a completed video opens VideoPlayActivity with
 * that video passed as JSON.
 */
package com.solrotra.hjtworker.home.lesson

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.framework.extension.toActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.Video
import com.google.gson.Gson

class VideoListAdapter(var mData: List<Video>?) : RecyclerView.Adapter<VideoListAdapter.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(bean: Video) {
            itemView.findViewById<TextView>(R.id.tvVideoName).text = bean.videoName.toString()

            // Both branches set the colour and the tick visibility, so a reused row never keeps
            // the look of its previous video. INVISIBLE keeps the tick's space in the layout.
            if(!bean.isComplete()){
                itemView.findViewById<TextView>(R.id.tvVideoName).setTextColor(Color.parseColor("#333333"))
                itemView.findViewById<ImageView>(R.id.ivComplete).visibility = View.INVISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.tvVideoName).setTextColor(Color.parseColor("#999999"))
                itemView.findViewById<ImageView>(R.id.ivComplete).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tvType).text =bean.videoTypeText
            // Only an exact match on this label gets the blue style. Any other value, null
            // included, gets the dark blue style.
            if(bean.videoTypeText == "通用"){
                itemView.findViewById<TextView>(R.id.tvType).setTextColor(Color.parseColor("#009bff"))
                itemView.findViewById<TextView>(R.id.tvType).background = itemView.context.resources.getDrawable(R.drawable.bg_radius_339af7)
            }else{
                itemView.findViewById<TextView>(R.id.tvType).setTextColor(Color.parseColor("#1e3383"))
                itemView.findViewById<TextView>(R.id.tvType).background = itemView.context.resources.getDrawable(R.drawable.bg_radius_1d3b7e)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return mData?.size?:0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Rows are only bound when getItemCount is above zero, so mData is non-null here.
        var video = mData!![position]
        holder.bind(video)
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Tapping a video that is not complete does nothing.
                if(video.isComplete()){
                    var intent = Intent()
                    // The receiving screen reads the video as a JSON string under the key "video".
                    intent.putExtra("video",Gson().toJson(video))
                    holder.itemView.context.toActivity(VideoPlayActivity::class.java,intent)
                }
            }

        })

    }

}
