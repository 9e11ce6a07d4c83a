/*
 * A RecyclerView adapter that shows the answer options of one exam question as rows. Each row
 * shows the option letter, its text, an optional picture and a look that depends on the option's
 * status. Tapping a row passes the bound option and its position to the one registered
 * OnItemClickListener. Tapping the picture opens ViewPagerPhotoActivity with that single image.
 * Callers may swap mData directly, but must then call a notify method themselves.
 */
package com.solrotra.hjtworker.exam

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.ViewPagerPhotoActivity
import com.solrotra.hjtworker.domain.QuestionContents
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.GlideImageLoadUtil
import com.solrotra.hjtworker.util.StringUtil

class ExamOptionAdapter(questions: List<QuestionContents>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and reassignable. Setting it does not notify the adapter. A null list gives zero
     * rows.
     */
    var mData = questions
    private var mListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.item_exam, parent, false)
        return Holder(contentView)
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        mData?.let { it ->
            if (it.size > position) {
                val bean = it[position]
                val itemHolder = holder as Holder
                itemHolder.bind(bean)
                // The listener is set again on every bind. It captures this bind's option and
                // position, so it reports the position from the last bind.
                itemHolder.itemView.setOnClickListener {
                    if (mListener != null) {
                        // With no listener registered, a tap does nothing.
                        mListener?.onClick(bean, position)
                    }
                }
            }
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(bean: QuestionContents) {

            // For example, a selection of "A" is shown as "A.".
            itemView.findViewById<TextView>(R.id.textOption).text = bean.selection + "."
            itemView.findViewById<TextView>(R.id.textContent).text = bean.content
            // With a picture, the image view is made visible, loaded from the URL and made
            // tappable. Without one it is set to GONE, so a recycled row does not show the
            // previous option's picture.
            if (StringUtil.isNotEmpty(bean.contentPicture)) {
                itemView.findViewById<ImageView>(R.id.imgContent).visibility = View.VISIBLE
                GlideImageLoadUtil.instance.loadImageFromUrlTrans(bean.contentPicture, itemView.findViewById(R.id.imgContent))
                itemView.findViewById<ImageView>(R.id.imgContent).setOnClickListener {
                    val intent = Intent(itemView.context, ViewPagerPhotoActivity::class.java)
                    intent.putExtra("title", "\u5c97\u524d\u6559\u80b2")
                    // The viewer always receives a one-item list holding just this option's
                    // picture.
                    intent.putStringArrayListExtra("imgList", arrayListOf(bean.contentPicture))
                    itemView.context.startActivity(intent)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.imgContent).visibility = View.GONE
            }

            setImgStatus(bean.statusType)
        }

        /**
         * Sets the text colour, status icon and row background for each of the four status
         * constants. Any other value changes nothing, so a recycled row keeps its old styling.
         * Unselected and selected differ only in the icon. Correct is the only state that uses the
         * gjt_block_dt_02 background.
         */
        private fun setImgStatus(statusType: Int) {
            if (statusType == Constants.Cont.TYPE_UNSELECT) {
                itemView.findViewById<TextView>(R.id.textContent).setTextColor(itemView.context.resources.getColor(R.color.color_333333))
                itemView.findViewById<ImageView>(R.id.imgSelectStatus).setImageResource(R.mipmap.gjt_ico_fbtz_select_unpress)
                itemView.findViewById<LinearLayout>(R.id.layoutItem).setBackgroundDrawable(itemView.context.resources.getDrawable(R.drawable.gjt_block_dt_01))
            } else if (statusType == Constants.Cont.TYPE_SELECT) {
                itemView.findViewById<TextView>(R.id.textContent).setTextColor(itemView.context.resources.getColor(R.color.color_333333))
                itemView.findViewById<ImageView>(R.id.imgSelectStatus).setImageResource(R.mipmap.gjt_ico_fbtz_select_press)
                itemView.findViewById<LinearLayout>(R.id.layoutItem).setBackgroundResource(R.drawable.gjt_block_dt_01)
            } else if (statusType == Constants.Cont.TYPE_SELECT_CORRECT) {
                itemView.findViewById<TextView>(R.id.textContent).setTextColor(itemView.context.resources.getColor(R.color.color_37E26B))
                itemView.findViewById<ImageView>(R.id.imgSelectStatus).setImageResource(R.mipmap.gjt_ico_fbtz_select_correct)
                itemView.findViewById<LinearLayout>(R.id.layoutItem).setBackgroundResource(R.drawable.gjt_block_dt_02)
            } else if (statusType == Constants.Cont.TYPE_SELECT_ERROR) {
                itemView.findViewById<TextView>(R.id.textContent).setTextColor(itemView.context.resources.getColor(R.color.color_FE2048))
                itemView.findViewById<ImageView>(R.id.imgSelectStatus).setImageResource(R.mipmap.gjt_ico_fbtz_select_error)
                itemView.findViewById<LinearLayout>(R.id.layoutItem).setBackgroundResource(R.drawable.gjt_block_dt_01)
            }
        }
    }


    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    interface OnItemClickListener {
        fun onClick(bean: QuestionContents, position: Int)
    }

}
