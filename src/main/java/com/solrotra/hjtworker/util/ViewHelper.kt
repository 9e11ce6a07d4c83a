package com.solrotra.hjtworker.util

import android.util.SparseArray
import android.view.View
import android.widget.TextView

/**
 * 弹窗内容 View 的帮助类，缓存 findViewById 结果
 */
class ViewHelper(val contentView: View) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T {
        var v = views.get(id)
        if (v == null) {
            v = contentView.findViewById(id)
            views.put(id, v)
        }
        return v as T
    }

    fun setText(id: Int, text: CharSequence?): ViewHelper {
        getView<TextView>(id).text = text
        return this
    }

    fun setVisibility(id: Int, visibility: Int): ViewHelper {
        getView<View>(id).visibility = visibility
        return this
    }

    fun setOnClickListener(listener: View.OnClickListener?, vararg ids: Int): ViewHelper {
        for (id in ids) getView<View>(id).setOnClickListener(listener)
        return this
    }
}
