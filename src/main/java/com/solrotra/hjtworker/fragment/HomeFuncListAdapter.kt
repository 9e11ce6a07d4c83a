/*
 * Turns a list of home modules into one flat RecyclerView list with three row kinds: group
 * headers, function tiles and a message row. setData walks the modules in order and builds
 * mDataAll. getItemViewType, onCreateViewHolder and onBindViewHolder all pick the row kind with
 * the same itemType and resCode tests, so the holder casts in onBindViewHolder match the holders
 * that were created. Corner badge data set through setCornerData is looked up by resCode each time
 * a tile binds. A tile click records an analytics event, then either shows a toast or passes the
 * entry to mOnClickListener.
 */
package com.solrotra.hjtworker.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.FuncType
import com.solrotra.hjtworker.domain.HomeFuncCorner
import com.solrotra.hjtworker.domain.HomeModule
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.PictureUtil
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

class HomeFuncListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must be assigned before any tile with a nonzero status is clicked, or the click handler
     * throws because the lateinit property is uninitialized.
     */
    lateinit var mOnClickListener: OnClickListener

    private var mData: List<HomeModule>? = null
    /**
     * Flattened rows in display order; each entry's position equals its index because setData
     * numbers entries with one running counter.
     */
    private var mDataAll: MutableList<FuncType>? = null
    private var mDataCorner: List<HomeFuncCorner>? = null

    /**
     * Flattens the modules into one list: a group (or message) entry per module,
     * followed by its child entries unless it is the message placeholder.
     */
    fun setData(data: List<HomeModule>?) {
        // A null list returns before mDataAll is touched, so the previous rows stay in place; this
        // method does not notify the RecyclerView itself.
        mData = data
        if (mData == null) {
            return
        }
        if (mDataAll == null) {
            mDataAll = ArrayList()
        }
        mDataAll?.clear()

        // Example: modules A with two icons, then the message holder, then B with one icon give
        // rows 0 header A, 1 to 2 tiles, 3 message, 4 header B, 5 tile, for six rows in all.
        var i = 0
        mData?.forEach { module ->
            val type = FuncType()
            type.name = module.moduleName
            type.position = i
            type.resCode = module.resCode
            type.itemType = if (module.resCode == WORKER_APP_MESSAGE_HOLDER) {
                MESSAGE_ITEM_TYPE
            } else {
                GROUP_ITEM_TYPE
            }
            mDataAll?.add(type)
            i++
            if (type.resCode != WORKER_APP_MESSAGE_HOLDER) {
                module.iconInfos?.forEach { item ->
                    val type = FuncType()
                    type.name = item.name
                    type.id = item.id
                    type.icon = item.icon
                    type.link = item.link
                    type.resCode = item.resCode
                    type.status = item.status
                    type.position = i
                    type.itemType = CHILD_ITEM_TYPE
                    type.type = item.type
                    mDataAll?.add(type)
                    i++
                }
            }
        }
    }

    fun setCornerData(data: List<HomeFuncCorner>?) {
        // A null argument keeps the corner list that was set before.
        data?.let {
            mDataCorner = it
        }
    }

    override fun getItemViewType(position: Int): Int {
        val bean = mDataAll!![position]
        // Header rows are matched by itemType first; any other entry whose resCode is the
        // placeholder code is drawn as a message row, even if it came from a module's icon list.
        return if (bean.itemType == GROUP_ITEM_TYPE) {
            GROUP_ITEM_TYPE
        } else if (bean.resCode == WORKER_APP_MESSAGE_HOLDER) {
            MESSAGE_ITEM_TYPE
        } else {
            CHILD_ITEM_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each view type inflates its own layout, and anything that is not a header or message row
        // gets the tile layout.
        var holder: RecyclerView.ViewHolder
        when (viewType) {
            GROUP_ITEM_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_func_group,
                    parent,
                    false
                )
                holder = GroupHolder(view)
            }

            MESSAGE_ITEM_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_func_message,
                    parent,
                    false
                )
                holder = MessageHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_func_child,
                    parent,
                    false
                )
                holder = ChildHolder(view)
            }
        }
        return holder
    }

    private fun margin(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // Only changes the margins when the parent gave MarginLayoutParams; other layout params
        // are left as they are. requestLayout makes the new margins take effect.
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    override fun getItemCount(): Int {
        // Before the first non-null setData, mDataAll is null, so the list shows no rows.
        return mDataAll?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mDataAll!![position]
        // These tests must stay the same as getItemViewType's, or a holder is cast to the wrong
        // class.
        if (bean.itemType == GROUP_ITEM_TYPE) {
            (holder as GroupHolder).bind(bean.name)
        } else if (bean.resCode == WORKER_APP_MESSAGE_HOLDER) {
            (holder as MessageHolder).apply {
                itemView.setOnClickListener {

                }
            }
        } else {
            (holder as ChildHolder).apply {
                bind(bean)
                itemView.setOnClickListener {
                    // The event fires before the status check, so taps on tiles that cannot be
                    // opened are counted too, with the whole entry serialized as JSON.
                    MobclickAgent.onEvent(
                        itemView.context,
                        Constants.Cont.EVENT_ID_CLICK_HOME_ITEM,
                        Gson().toJson(bean)
                    )
                    // Status 0 marks a tile that is not open yet: it shows a toast and does not
                    // reach the listener.
                    if (bean.status == 0) {
                        it.context.toast("敬请期待~")
                        return@setOnClickListener
                    }
                    mOnClickListener.onClickItem(bean)
                }
            }
        }
    }

    inner class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(name: String?) {
            val textGroupName = itemView.findViewById<TextView>(R.id.textGroupName)
            textGroupName.text = name
        }
    }

    inner class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    inner class ChildHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up again on every bind. The corner views are reset by setCornerView
         * before setDefaultCorner runs, so the fixed badges can override the server badges.
         */
        fun bind(bean: FuncType) {
            val textFuncName = itemView.findViewById<TextView>(R.id.textFuncName)
            textFuncName.text = bean.name
            val imgIcon = itemView.findViewById<ImageView>(R.id.imgIcon)
            setIcon(bean, imgIcon)
            setCornerView(getCorner(bean.resCode))
            setDefaultCorner(bean)
        }

        private fun setIcon(bean: FuncType?, imgIcon: ImageView) {
            // A local drawable chosen by resCode serves as both the placeholder and the error
            // image while Glide loads the remote icon. A null or unknown code uses the default
            // drawable.
            val resId = when (bean?.resCode) {
                "WORKER_APP_SHORT_VIDEO" -> R.mipmap.grd_ico_xsp
                "WORKER_APP_MOVIE" -> R.mipmap.grd_ico_ljy
                "WORKER_APP_GAME" -> R.mipmap.grd_ico_yx
                "WORKER_APP_NIGHT_MARKET" -> R.mipmap.grd_ico_ys
                "WORKER_APP_COMMUNIST_PARTY_VIDEO" -> R.mipmap.grd_ico_hdzt_dsyxdy
                "WORKER_APP_COMMUNIST_PARTY_LEARNING" -> R.mipmap.grd_ico_hdzt_100zn
                "WORKER_APP_CIRCLE" -> R.mipmap.worker_zone
                "WORKER_APP_MYWORK_RECRUIT" -> R.mipmap.worker_hire
                "WORKER_APP_MYWORK_ATTEND" -> R.mipmap.grd_ico_wdgz_kqcx
                "WORKER_APP_MOBILE_ATTE" -> R.mipmap.grd_ico_wdgz_kqdk
                "WORKER_APP_TRAIN" -> R.mipmap.grd_ico_wdgz_aqpx
                "WORKER_APP_MYWORK_SALARY" -> R.mipmap.grd_ico_wdgz_gzcx
                "WORKER_APP_MYWORK_BANK" -> R.mipmap.grd_ico_wdgz_gjtk
                "WORKER_APP_MYWORK_INVITE" -> R.mipmap.grd_ico_wdgz_rcyq
                "WORKER_APP_MYTEAM_REGISTER" -> R.mipmap.team_register
                "WORKER_APP_MYTEAM_RECORD" -> R.mipmap.team_record
                "WORKER_APP_MYTEAM_SALARY" -> R.mipmap.team_salary
                "WORKER_APP_CONST_RECRUITMENT" -> R.mipmap.grd_ico_qt_lxy
                "WORKER_APP_ZHUISHU" -> R.mipmap.grd_ico_zs
                "WORKER_OTHER_HEALTH_CODE" -> R.mipmap.health_code
                "WORKER_APP_MYTEAM_DIRECTRECRUIT" -> R.mipmap.qyb_home_ico_gdzz
                "WORKER_APP_NEWS" -> R.mipmap.grd_ico_ylxw
                else -> R.mipmap.gjt_qyd_empty
            }
            val options = RequestOptions()
                .placeholder(resId)
                .error(resId)
            // A null icon is passed to fixApiLink as an empty string.
            Glide.with(itemView.context)
                .load(Constants.Cont.fixApiLink(bean?.icon ?: ""))
                .apply(options)
                .into(imgIcon)
        }

        private fun setCornerView(corner: HomeFuncCorner?) {
            // All four badge views are set on every path, because a recycled holder may still show
            // badges from its last tile.
            if (corner != null) {
                // isHot 1 shows only the plain hot badge. Any other value shows textOtherRemark
                // with the corner's name and a background built from its color.
                if (corner.isHot == 1) {
                    itemView.findViewById<TextView>(R.id.textRemark).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.textOtherRemark).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.iv_100).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.textRemarkRecommend).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.textRemark).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.textOtherRemark).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.iv_100).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.textRemarkRecommend).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.textOtherRemark).text = corner.name
                    itemView.findViewById<TextView>(R.id.textOtherRemark).background =
                        PictureUtil.getBGDrawable(
                            itemView.context,
                            corner.color
                        )
                }
            } else {
                itemView.findViewById<TextView>(R.id.textRemark).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.textOtherRemark).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_100).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.textRemarkRecommend).visibility = View.GONE
            }
        }

        private fun getCorner(resCode: String?): HomeFuncCorner? {
            // Returns the first corner whose resCode matches. It returns null when the corner list
            // is empty or nothing matches; the !! depends on Checker.isNotEmpty being false for a
            // null list.
            return if (Checker.isNotEmpty(mDataCorner)) {
                mDataCorner!!.find {
                    it.resCode == resCode
                }
            } else {
                null
            }
        }

        private fun setDefaultCorner(bean: FuncType) {
            // Runs after setCornerView, so these two codes always get their extra badge on top of
            // whatever the server corner set. Other codes keep the result of setCornerView.
            when (bean.resCode) {
                "WORKER_APP_COMMUNIST_PARTY_LEARNING" -> {
                    itemView.findViewById<ImageView>(R.id.iv_100).visibility = View.VISIBLE
                }

                "WORKER_APP_COMMUNIST_PARTY_VIDEO" -> {
                    itemView.findViewById<TextView>(R.id.textRemarkRecommend).visibility =
                        View.VISIBLE
                    // The recommend badge always gets a background built from this fixed color
                    // string, unlike server badges, whose color comes from the corner data.
                    itemView.findViewById<TextView>(R.id.textRemarkRecommend).background =
                        PictureUtil.getBGDrawable(
                            itemView.context,
                            "#f80000"
                        )
                }
            }
        }

    }

    interface OnClickListener {
        /**
         * Receives the flattened tile entry, whose link, id and type fields were copied from the
         * module's icon info.
         */
        fun onClickItem(bean: FuncType)
    }

    companion object {
        /**
         * These three values serve both as FuncType.itemType tags and as RecyclerView view types.
         */
        const val GROUP_ITEM_TYPE = 0
        const val CHILD_ITEM_TYPE = 1
        const val MESSAGE_ITEM_TYPE = 2

        /**
         * Modules with this resCode become a single message row and have no tiles.
         */
        const val WORKER_APP_MESSAGE_HOLDER = "WORKER_APP_MESSAGE_HOLDER"
    }
}
