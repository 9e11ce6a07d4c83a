/*
 * Shows one group's sub-menus as a grid of icon-and-name cells; MineMenuGroupAdapter creates it
 * with a 4-column GridLayoutManager. setData stores the list reference, each cell binds one
 * MineMenu, and a tap is passed on, with the cell's context, to the
 * MineMenuGroupAdapter.OnClickListener assigned from outside.
 */
package com.solrotra.hjtworker.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.MineMenu
import com.solrotra.hjtworker.util.GlideImageLoadUtil

class MineMenuGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mDataAll: MutableList<MineMenu>? = null
    var onClickListener: MineMenuGroupAdapter.OnClickListener? = null

    fun setData(bean: MutableList<MineMenu>?) {
        mDataAll = bean
    }

    /**
     * The view type is the menu's own type value, but onCreateViewHolder ignores it and inflates
     * the same grid cell layout for every type.
     */
    override fun getItemViewType(position: Int): Int {
        return mDataAll!![position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mine_menu_child_grid, parent, false)
        return GridChildHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataAll?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mDataAll!![position]
        (holder as GridChildHolder).bind(bean)
    }

    inner class GridChildHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(bean: MineMenu) {
            GlideImageLoadUtil.instance.loadImageOnListView(bean.icon, itemView.findViewById(R.id.imgIcon))
            itemView.findViewById<TextView>(R.id.tvName).text = bean.name

            // The lambda reads onClickListener when the tap happens, not when the cell is bound,
            // so a listener assigned after binding still receives taps.
            itemView.setOnClickListener {
                onClickListener?.onClickItem(itemView.context, bean)
            }
        }
    }

    interface OnClickListener {
        fun onClickItem(bean: MineMenu)
    }
}
