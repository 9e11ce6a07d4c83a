/*
 * Shows films as checkable rows with a single selection. The selected film's id is kept in
 * mCheckFilmId. Tapping a row stores that id and redraws every row so only the matching one stays
 * checked. getCheckFilm maps the stored id back to a Film in the current list.
 */
package com.solrotra.hjtworker.home.voice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.Film
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.GlideImageLoadUtil

class DailyFilmAdapter(var mData: List<Film>?) :
    RecyclerView.Adapter<DailyFilmAdapter.Holder>() {
    /**
     * Starts with no selection, so getCheckFilm returns null until a row is tapped.
     */
    var mCheckFilmId: String = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_daily_film, parent, false
        )
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = mData!![position]
        holder.itemView.findViewById<CheckBox>(R.id.tvMovie).setOnClickListener {
            mCheckFilmId = item.id
            // A full redraw is needed so the previously checked row elsewhere in the list gets
            // unchecked.
            notifyDataSetChanged()
        }
        holder.bind(item, position)


    }

    fun getCheckFilm(): Film? {
        return if (Checker.isNotEmpty(mCheckFilmId)) {
            // Returns null if no film in the current list has the stored id, for example after
            // mData is replaced.
            mData?.find { it.id == mCheckFilmId }
        } else {
            null
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: Film, position: Int) {
            GlideImageLoadUtil.instance.loadImageOnListView(
                Constants.Cont.fixApiLink(bean.background),
                itemView.findViewById<ImageView>(R.id.ivMovie)
            )
            itemView.findViewById<CheckBox>(R.id.tvMovie).text = bean.title
            // The checked state is set from the id on every bind, so recycled rows never keep a
            // stale check; Holder is inner so it can read mCheckFilmId.
            itemView.findViewById<CheckBox>(R.id.tvMovie).isChecked =
                bean.id == mCheckFilmId
        }
    }
}
