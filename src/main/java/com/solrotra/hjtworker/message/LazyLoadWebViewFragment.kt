/*
 * Loads a page whose address is not known up front: it asks the server, via the "api_url"
 * argument, for a third-party URL and loads whatever URL comes back. confirmInfo runs first. A
 * user without a phone makes it post a bind-mobile event and stop. A user whose name differs from
 * the stored agreed name must confirm a ConfirmLWCHDialog first. getThirdPartyToken does the
 * request and records the result in mUrl, so onShow keeps retrying only until a URL has been
 * fetched.
 */
package com.solrotra.hjtworker.message

import android.os.Bundle
import com.android.framework.extension.toast
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.base.MyBaseFragment
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.SharedPreXML
import com.solrotra.hjtworker.widget.dialog.ConfirmLWCHDialog
import org.greenrobot.eventbus.EventBus

class LazyLoadWebViewFragment : PublicWebViewFragment() {
    /**
     * Stays empty until a request returns non-empty data; onShow retries only while this is still
     * empty.
     */
    private var mUrl = ""

    override fun onWebViewCreated() {
        super.onWebViewCreated()
        var apiUrl = arguments?.getString("api_url") ?: ""

        // An empty or missing "api_url" means nothing is ever requested, here or in onShow.
        if (Checker.isNotEmpty(apiUrl)) {
            confirmInfo()
        }
    }

    override fun onShow() {
        super.onShow()

        var apiUrl = arguments?.getString("api_url") ?: ""

        // Only request the third-party url again if it has not been loaded yet
        if (Checker.isEmpty(mUrl) && Checker.isNotEmpty(apiUrl)) {
            confirmInfo()
        }
    }

    private fun confirmInfo() {
        val info = LoginUtil.USER_INFO
        var apiUrl = arguments?.getString("api_url") ?: ""
        LogUtils.d("招工宝 用户信息 : ${info}")

        // Missing user info or an empty phone stops before any request or dialog; the posted event
        // is what asks for the bind-mobile dialog.
        if (info == null || Checker.isEmpty(info.phone)) {
            EventBus.getDefault()
                .post(MessageEvent(EventCode.SHOW_BIND_MOBILE_DIALOG, "显示绑定手机号的dialog", null))
            return
        }

        val agreedUserName = SharedPreXML(context).getString(Constants.Cont.USER_AGREE_LAOWU_STATE_XML)
        val historyUserName = LoginUtil.getHistoryUserName(context!!)!!
        // Agreement is remembered per user name. If "A" agreed and "A" is still the history user,
        // the request runs directly. If the history user is now "B", the dialog is shown again.
        if (agreedUserName == historyUserName) {
            getThirdPartyToken(apiUrl, callback = { url -> loadUrl(url) })
        } else {
            val dialog = ConfirmLWCHDialog(context)
            dialog.setOnClickListener(object : ConfirmLWCHDialog.OnClickListener {
                override fun onConfrimClick() {

                    // The name is saved before the request, so a later call skips the dialog even
                    // if this request fails.
                    SharedPreXML(context).setString(
                        Constants.Cont.USER_AGREE_LAOWU_STATE_XML,
                        LoginUtil.getHistoryUserName(context!!)!!)
                    getThirdPartyToken(apiUrl, callback = { url -> loadUrl(url) })
                }
            })
            dialog.show()
        }
    }

    /**
     * On success with non-empty data the URL is stored, then passed to the callback. Empty data
     * shows a toast and failure only hides the loading dialog. Both leave mUrl empty, so the next
     * onShow tries again.
     */
    fun getThirdPartyToken(apiUrl: String, callback: ((url: String) -> Unit)?) {
        showLoadingDialog()
        NetWorkUtil.create().getThirdPartyToken(apiUrl).call(
                onSuccess = {
                    dismissLoadingDialog()
                    if (Checker.isNotEmpty(it.data)) {
                        mUrl = it.data!!
                        callback?.invoke(it.data!!)
                    } else {
                        toast("无法获取数据")
                    }
                },
                onFail = {
                    dismissLoadingDialog()
                }
        )

    }

    companion object {
        fun lazyLoadZgbFragment(
            activity: MyBaseActivity,
            noTitle: Boolean = true,
            apiUrl: String = "/app/client/workerurl?urlClientId=nayun&menuType=wokerapp"
        ): MyBaseFragment {
            val bundle = Bundle()
            // Left empty because the page address comes from "api_url" later, not from this
            // argument.
            bundle.putString("url", "")
            bundle.putBoolean("noTitle", noTitle)
            bundle.putString("api_url", apiUrl)
            return activity.setFragmentLoadingDialogListener(LazyLoadWebViewFragment()).apply {
                setArguments(bundle)
            }
        }
    }
}
