/*
 * Shows a bottom-anchored, full-width share sheet with two share targets and a close control.
 * Every constructor runs setContent, which inflates the layout, positions the window and wires the
 * clicks. A tap on a target goes to onClickImg with "QQ" or "WX". A registered listener receives
 * that type and handles it itself. Without one, the text set through setData(fileUrl) or shareUrl
 * is sent as a plain-text ACTION_SEND restricted to the matching app package, and a toast appears
 * when that app is not installed.
 */
package com.solrotra.hjtworker.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.solrotra.hjtworker.R

class ShareDialogView : Dialog {

    private var mImgQQ: View? = null
    private var mImgWX: View? = null
    private var textClose: View? = null
    private var view: View? = null
    private var mCompanyName = ""
    private var mShareCode = ""
    private var mFileUrl = ""
    var mListener: ShareDialogView.OnClickListener? = null
    private var iscancelable = false
    private var isBackCancelable = false
    private var mContent: Context? = null

    /**
     * The one-argument constructor applies the R.style.Dialog theme. Because all constructors call
     * setContent, the views and listeners exist as soon as the object is built.
     */
    constructor(context: Context) : super(context, R.style.Dialog) {
        this.mContent = context
        setContent()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        this.mContent = context
        setContent()
    }

    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener) {
        this.mContent = context
        setContent()
    }

    private fun setContent() {
        setContentView(R.layout.dialog_buttom_wx_qq)
        mImgWX = findViewById(R.id.imgWX)
        mImgQQ = findViewById(R.id.imgQQ)
        textClose = findViewById(com.solrotra.gxbworker.R.id.textClose)
        // Gravity BOTTOM plus MATCH_PARENT width and WRAP_CONTENT height make the dialog a
        // full-width sheet at the screen's bottom. Assigning lp back to window.attributes is what
        // makes the window apply the changed values.
        val window = window!!
            window.setGravity(Gravity.BOTTOM)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        // The literal strings "QQ" and "WX" are both what a listener receives and what onClickImg
        // compares against to choose the target package.
        mImgQQ?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onClickImg("QQ")
            }

        })
        mImgWX?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onClickImg("WX")
            }

        })
        textClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }

        })
    }

    fun setData(name: String, code: String) {
        this.mCompanyName = name
        this.mShareCode = code
    }

    /**
     * Holds the text sent on share. While it is empty and no listener is set, taps on the targets
     * do nothing.
     */
    fun setData(fileUrl: String) {
        this.mFileUrl = fileUrl
    }

    /**
     * 分享链接：不设 listener 时，点微信/QQ 把标题和链接以文字发给该应用
     */
    fun shareUrl(url: String?, title: String?) {
        // listOfNotNull drops missing parts before joining with a newline. Title "Report" and a
        // null url give just "Report", while two nulls give an empty string, which leaves the
        // targets inactive. The dialog is shown immediately.
        setData(listOfNotNull(title, url).joinToString("\n"))
        show()
    }

    /**
     * A listener takes priority over the built-in send. In that case the dialog is not dismissed
     * here, and closing it is left to the listener.
     */
    private fun onClickImg(type: String) {
        if (mListener != null) {
            mListener!!.onClick(type)
        } else if (mFileUrl.isNotEmpty()) {
            dismiss()
            // setPackage limits the intent to one app. Any type other than "QQ" goes to the second
            // package, and startActivity throws ActivityNotFoundException when that package cannot
            // handle the intent.
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, mFileUrl)
                .setPackage(if (type == "QQ") "com.tencent.mobileqq" else "com.tencent.mm")
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "检查到您手机没有安装${if (type == "QQ") "QQ" else "微信"}，请安装后使用该功能", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun setOnClickListener(l: ShareDialogView.OnClickListener) {
        this.mListener = l
    }

    interface OnClickListener {
        fun onClick(type: String)
    }

    /**
     * setCancelable(false) stops the back key from cancelling the dialog.
     */
    fun setIscancelable(iscancelable: Boolean) {
        this.iscancelable = iscancelable
        setCancelable(iscancelable)
    }

    /**
     * This controls only touches outside the window (setCanceledOnTouchOutside), not the back key.
     */
    fun setBackCancelable(backCancelable: Boolean) {
        isBackCancelable = backCancelable
        setCanceledOnTouchOutside(backCancelable)
    }
}
