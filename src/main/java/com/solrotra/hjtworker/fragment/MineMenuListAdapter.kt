/*
 * Shows one group's sub-menus as a vertical list of SuperTextView rows; MineMenuGroupAdapter
 * creates it. Each row takes its left text from the menu name. The row whose code is SALARY_CARD
 * also shows, on the right, either the bound card from LoginUtil.bindCardInfo or a fixed prompt.
 * Taps on the row's SuperTextView go to the MineMenuGroupAdapter.OnClickListener with the view's
 * context.
 */
package com.solrotra.hjtworker.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.allen.library.SuperTextView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.MineMenu
import com.solrotra.hjtworker.util.LoginUtil

class MineMenuListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mDataAll: MutableList<MineMenu>? = null
    var onClickListener: MineMenuGroupAdapter.OnClickListener? = null

    fun setData(bean: MutableList<MineMenu>?) {
        mDataAll = bean
    }

    override fun getItemViewType(position: Int): Int {
        return mDataAll!![position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mine_menu_child_list, parent, false)
        return ListChildHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataAll?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mDataAll!![position]
        (holder as ListChildHolder).bind(bean)
    }

    inner class ListChildHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(bean: MineMenu) {
            itemView.findViewById<SuperTextView>(R.id.stvItem).setLeftString(bean.name)

            if (bean.code == "SALARY_CARD") {
                // bindCardInfo is read at bind time, so a change to it only shows after the row is
                // bound again. The right text joins bank name and number with one space; for
                // example, name X and number 1234 give "X 1234".
                if (LoginUtil.bindCardInfo != null) {
                    itemView.findViewById<SuperTextView>(R.id.stvItem).setRightString("${LoginUtil.bindCardInfo!!.bankName} ${LoginUtil.bindCardInfo!!.bankNo}")
                } else {
                    itemView.findViewById<SuperTextView>(R.id.stvItem).setRightString("去绑定")
                }
            }

            itemView.findViewById<SuperTextView>(R.id.stvItem).setOnClickListener {
                onClickListener?.onClickItem(itemView.context, bean)
            }
        }
    }

    interface OnClickListener {
        fun onClickItem(bean: MineMenu)
    }
}
