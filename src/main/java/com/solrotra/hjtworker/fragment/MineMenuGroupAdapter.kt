/*
 * Lays out the menu screen as groups: each MineMenu row shows an optional header and a nested
 * RecyclerView of its subMenus. bind sets the header's visibility from the name and icon. It then
 * picks a child adapter by type, either a vertical list (MineMenuListAdapter) or a 4-column grid
 * (MineMenuGridAdapter). It passes this adapter's onClickListener down, so taps in any child reach
 * one listener along with the tapped view's context. onClickListener must be set before rows bind,
 * because each child adapter copies the reference when its row is bound.
 */
package com.solrotra.hjtworker.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.MineMenu
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.GlideImageLoadUtil

class MineMenuGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mDataAll: MutableList<MineMenu>? = null
    var onClickListener: OnClickListener? = null

    fun setData(bean: MutableList<MineMenu>?) {
        mDataAll = bean
    }

    /**
     * Returns the group's type, but onCreateViewHolder does not branch on it, so every row uses
     * the same group layout.
     */
    override fun getItemViewType(position: Int): Int {
        return mDataAll!![position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mine_menu_group, parent, false)
        return GroupHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataAll?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mDataAll!![position]
        (holder as GroupHolder).bind(bean)
    }

    inner class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(bean: MineMenu) {
            // A group with no name hides the whole header, and the icon is only checked when a
            // name is present.
            if (Checker.isNotEmpty(bean.name)) {
                itemView.findViewById<LinearLayout>(R.id.layoutGroup).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvGroupName).text = bean.name

                // With a name but no icon, the icon view is set to GONE, so a recycled row does
                // not keep showing a previous group's image.
                if (Checker.isNotEmpty(bean.icon)) {
                    itemView.findViewById<ImageView>(R.id.ivGroupIcon).visibility = View.VISIBLE
                    GlideImageLoadUtil.instance.loadImageFromUrl(bean.icon, itemView.findViewById(R.id.ivGroupIcon))
                } else {
                    itemView.findViewById<ImageView>(R.id.ivGroupIcon).visibility = View.GONE
                }

            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutGroup).visibility = View.GONE
            }

            // The child list is laid out as a vertical list or a 4-column grid depending on the menu type
            when (bean.type) {
                // Each bind builds a new child adapter over a copy of subMenus made by
                // toMutableList; a null subMenus gives the child a null list and so zero items.
                // Types other than 3 and 4 change neither the layout manager nor the adapter.
                CHILD_ITEM_TYPE_LIST -> {
                    val manager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager

                    val adapter = MineMenuListAdapter()
                    adapter.onClickListener = onClickListener
                    adapter.setData(bean.subMenus?.toMutableList())
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                }
                CHILD_ITEM_TYPE_GRID -> {
                    val manager = GridLayoutManager(itemView.context, 4)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager

                    val adapter = MineMenuGridAdapter()
                    adapter.onClickListener = onClickListener
                    adapter.setData(bean.subMenus?.toMutableList())
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                }
            }
        }
    }

    interface OnClickListener {
        fun onClickItem(context: Context, bean: MineMenu)
    }

    companion object {
        /**
         * These values are compared with MineMenu.type, the same value getItemViewType returns.
         */
        const val CHILD_ITEM_TYPE_LIST = 3
        const val CHILD_ITEM_TYPE_GRID = 4
    }
}
