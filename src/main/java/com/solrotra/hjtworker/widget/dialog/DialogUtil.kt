/*
 * Builds centered, non-cancelable TDialog dialogs for a FragmentActivity and reports which control
 * the user tapped through a callback. Each builder chain inflates a layout, fills and wires its
 * views inside the init listener, then shows the dialog. The privacy-agreement dialog and
 * needShowPrivacyAgreementDialog share one piece of state. Pressing OK stores the current time in
 * SharedPreXML under resCode followed by the logged-in user's idNum, and the check later reads
 * that same key to decide whether the agreement is due again.
 */
package com.solrotra.hjtworker.widget.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.SharedPreXML
import com.solrotra.hjtworker.util.SpannableUtil
import com.solrotra.hjtworker.util.ViewHelper
import com.solrotra.hjtworker.widget.dialog.tdialog.OnDialogDestroyListener
import com.solrotra.hjtworker.widget.dialog.tdialog.OnDialogInitListener
import com.solrotra.hjtworker.widget.dialog.tdialog.TDialog

import java.util.Date

class DialogUtil {
    /**
     * All helpers live in the companion object, so callers use them as
     * DialogUtil.showConfirmDialog(...) without an instance.
     */
    companion object {

        /**
         * Two-button confirm with a fixed title and fixed cancel/confirm labels. It delegates to
         * the full overload, so the callback contract is the same: 0 for the negative button, 1
         * for the positive one.
         */
        fun showConfirmDialog(
            activity: FragmentActivity, message: String, callback: (position: Int) -> Unit
        ) {
            showConfirmDialog(
                activity,
                "提示信息",
                message,
                "取消",
                "确定",
                callback
            )
        }

        fun showConfirmDialog(
            activity: FragmentActivity, title: String, message: String,
            negativeBtnText: String, positiveBtnText: String,
            callback: (position: Int) -> Unit
        ) {
            // Only a button tap can close this dialog, because setCancelable(false) blocks
            // back-press and outside-touch cancelling. The dialog is dismissed before the callback
            // runs.
            TDialog.builder(activity, R.layout.dialog_confirm)
                .onDialogInitListener(object : OnDialogInitListener {
                    override fun convert(helper: ViewHelper, dialog: TDialog) {
                        // One listener object serves both buttons, and the tapped view's id
                        // decides which value reaches the callback.
                        helper.setOnClickListener(
                            object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    dialog.dismiss()
                                    // Any id other than negativeButton, including a null view,
                                    // yields 1. With only the two button ids registered, that
                                    // means the positive button.
                                    if (view?.id == R.id.negativeButton) {
                                        callback(0)
                                    } else {
                                        callback(1)
                                    }
                                }

                            }, R.id.negativeButton, R.id.positiveButton
                        )
                        helper.setText(R.id.tvMessage, message)
                            .setText(R.id.tvTitle, title)
                            .setText(R.id.negativeButton, negativeBtnText)
                            .setText(R.id.positiveButton, positiveBtnText)
                        // The bold typeface is set in code on the title view after its text is
                        // filled.
                        helper.getView<TextView>(R.id.tvTitle).typeface = Typeface.DEFAULT_BOLD
                    }
                })
                .onDialogDestoryListener(object : OnDialogDestroyListener {
                    override fun onDestroy(helper: ViewHelper?, dialog: TDialog?) {
                    }
                })
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .show()
        }


        /**
         * Unlike the two-button dialog, the callback receives the resource id of the tapped view
         * (R.id.tvMessage, R.id.btnOK or R.id.ivClose), or -1 for any other view. Only btnOK
         * records acceptance.
         */
        fun showConfirmPrivacyAgreement(
            resCode: String,
            activity: FragmentActivity, callback: (position: Int) -> Unit
        ) {
            TDialog.builder(activity, R.layout.dialog_confirm_privacy_agreement)
                .onDialogInitListener(object : OnDialogInitListener {
                    override fun convert(helper: ViewHelper, dialog: TDialog) {
                        helper.setOnClickListener(
                            object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    // Every registered view dismisses the dialog first, including
                                    // a tap on the message text, and only then branches.
                                    dialog.dismiss()
                                    when (view?.id) {
                                        R.id.tvMessage -> {
                                            callback(R.id.tvMessage)
                                        }
                                        R.id.btnOK -> {
                                            // Without a logged-in user, idNum falls back to an
                                            // empty string and the key is resCode alone.
                                            // needShowPrivacyAgreementDialog returns true for an
                                            // empty idNum before reading storage, so such an entry
                                            // never suppresses the dialog.
                                            val idNum: String =
                                                LoginUtil.USER_INFO?.idNum ?: ""
                                            val sharedPreXML =
                                                SharedPreXML(activity.baseContext)
                                            // The key is resCode concatenated with idNum. For
                                            // example, resCode "login" and idNum "123" give
                                            // "login123", the same key read in
                                            // needShowPrivacyAgreementDialog. The value is the tap
                                            // time in epoch milliseconds.
                                            sharedPreXML.setLong(
                                                resCode + idNum,
                                                System.currentTimeMillis()
                                            )
                                            // The callback fires only after the timestamp is
                                            // written, so a check made inside the callback already
                                            // sees the acceptance.
                                            callback(R.id.btnOK)
                                        }
                                        R.id.ivClose -> {
                                            callback(R.id.ivClose)
                                        }
                                        else -> {
                                            callback(-1)
                                        }
                                    }
                                }

                            }, R.id.btnOK, R.id.ivClose, R.id.tvMessage
                        )

                        helper.getView<TextView>(R.id.tvTitle).typeface = Typeface.DEFAULT_BOLD

                        // The message is built from two spans, both passed size 12: grey body text
                        // followed by the agreement name in blue. The whole tvMessage view is the
                        // click target, so tapping any part of it reports R.id.tvMessage.
                        val mContentColor: Int = Color.parseColor("#999999")
                        val mClickColor: Int = Color.parseColor("#0076ff")
                        helper.setText(
                            R.id.tvMessage,
                            SpannableUtil
                                .builder(
                                    "登录后第三方应用将获得您的以下信息：您的公开信息（姓名、手机号等）\n\n登录即默认您阅读并同意",
                                    12,
                                    mContentColor
                                )
                                .append(
                                    "《桂建通用户隐私协议》",
                                    12,
                                    mClickColor
                                )
                                .create()
                        )
                    }
                })
                .onDialogDestoryListener(object : OnDialogDestroyListener {
                    override fun onDestroy(helper: ViewHelper?, dialog: TDialog?) {
                    }
                })
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .show()

        }

        /**
         * Single-button variant with defaults for every display argument, so callers can pass only
         * what they need by name. The message is a CharSequence, so styled spans are accepted, and
         * a null callback makes every tap report nothing.
         */
        fun showConfirmDialog(
            activity: FragmentActivity,
            title: String = "",
            message: CharSequence = "",
            btnText: String = "",
            messageCanClick: Boolean = false,
            showClose: Boolean = true,
            callback: ((position: Int) -> Unit)?
        ) {
            TDialog.builder(activity, R.layout.dialog_confirm_single_button)
                .onDialogInitListener(object : OnDialogInitListener {
                    override fun convert(helper: ViewHelper, dialog: TDialog) {
                        helper.setOnClickListener(
                            object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    // Here dismissal happens per branch rather than up front. A
                                    // tap on the message is ignored unless messageCanClick is
                                    // true, in which case it dismisses the dialog and reports
                                    // R.id.tvMessage.
                                    when (view?.id) {
                                        R.id.tvMessage -> {
                                            if (messageCanClick) {
                                                dialog.dismiss()
                                                callback?.invoke(R.id.tvMessage)
                                            }
                                        }
                                        R.id.btnOK -> {
                                            dialog.dismiss()
                                            callback?.invoke(R.id.btnOK)
                                        }
                                        R.id.ivClose -> {
                                            dialog.dismiss()
                                            callback?.invoke(R.id.ivClose)
                                        }
                                        else -> {
                                            callback?.invoke(-1)
                                        }
                                    }
                                }

                            }, R.id.btnOK, R.id.ivClose, R.id.tvMessage
                        )

                        val tvTitle = helper.getView<TextView>(R.id.tvTitle)
                        tvTitle.typeface = Typeface.DEFAULT_BOLD
                        helper.setText(R.id.tvTitle, title)
                        helper.setText(R.id.tvMessage, message)
                        helper.setText(R.id.btnOK, btnText)
                        // GONE, rather than INVISIBLE, removes the close icon from layout entirely
                        // when showClose is false.
                        helper.setVisibility(R.id.ivClose, if (showClose) View.VISIBLE else View.GONE)
                    }

                })
                .onDialogDestoryListener(object : OnDialogDestroyListener {
                    override fun onDestroy(helper: ViewHelper?, dialog: TDialog?) {
                    }
                })
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .show()
        }

        // The agreement is shown again unless it was confirmed earlier the same day by this user
        fun needShowPrivacyAgreementDialog(
            resCode: String,
            activity: FragmentActivity
        ): Boolean {
            // An empty idNum returns true without touching storage, so a user without an id is
            // prompted every time.
            val idNum: String = LoginUtil.USER_INFO?.idNum ?: ""
            if (Checker.isEmpty(idNum)) {
                return true
            }
            val sharedPreXML = SharedPreXML(activity)
            val readTime: Long = sharedPreXML.getLong(resCode + idNum)
            // A stored time of zero or less counts as never confirmed and falls through to true.
            // For example, with a confirmation at 09:00, a check at 18:00 the same day gets true
            // from isSameDay and returns false. A check the next morning returns true.
            if (readTime > 0) {
                return !DateUtil.isSameDay(Date(readTime), Date())
            }
            return true
        }

    }
}
