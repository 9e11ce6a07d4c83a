/*
 * Declares a mixin for an empty-state prompt. Implementers supply the view through getEmptyView,
 * and showEmptyView fills it with the text and image looked up for the type, then makes it
 * visible.
 */
package com.solrotra.hjtworker.base

import android.view.View
import android.view.ViewGroup

import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ViewStatusEnum
import com.solrotra.hjtworker.widget.EmptyPromptView

interface IBaseEmptyView {

    fun showEmptyView(view: ViewGroup, type: Int = Constants.NET_NO_DATA, isShowBtn: Boolean = false) {
        // If this returns null, every setter below is skipped and nothing is shown.
        val emptyView = getEmptyView(view)
        val viewStatus = ViewStatusEnum.VIEW_STATUS.getViewStatus(type)
        emptyView?.setEmptyType(type)
        emptyView?.setIsShowBtn(isShowBtn)
        emptyView?.setPromptText(viewStatus.msg)
        emptyView?.setEmptyImage(viewStatus.resId)
        emptyView?.visibility = View.VISIBLE
    }

    fun getEmptyView(view: ViewGroup): EmptyPromptView?

    fun dismissEmptyView() {}
}
