/*
 * Handles a tap on the night market entry. It may first ask the user to accept a privacy agreement
 * stored under "WORKER_APP_NIGHT_MARKET". It then asks the backend for a third-party URL for the
 * given phone and opens that URL in PublicWebActivity with no title. A loading dialog is shown for
 * the request, and on failure the error message is toasted.
 */
package com.solrotra.hjtworker.fragment

import android.content.Intent
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.widget.dialog.DialogUtil
import com.solrotra.hjtworker.widget.webview.PublicWebActivity

/**
 * 夜市入口点击
 */
class NightMarketClickCallback(private val fragment: HomeFragment) : (String) -> Unit {
    override fun invoke(phone: String) {
        // fragment.activity!! throws if the fragment is no longer attached, and the agreement
        // check itself runs on the caller's thread.
        if (DialogUtil.needShowPrivacyAgreementDialog("WORKER_APP_NIGHT_MARKET", fragment.activity!!)) {
            // The lambda gets the id of the clicked view. Only btnOK and tvMessage do anything, so
            // any other id closes with no request.
            DialogUtil.showConfirmPrivacyAgreement("WORKER_APP_NIGHT_MARKET", fragment.activity!!, {
                when (it) {
                    R.id.btnOK -> {
                        // Both result lambdas dismiss this dialog, so it never outlives the
                        // request.
                        fragment.showLoadingDialog()
                        val api = NetWorkUtil.create()
                        // The phone is put into the query as given, so phone "123" ends the URL
                        // with "night/market?phone=123".
                        val url = "${Constants.Cont.baseHost}app/client/night/market?phone=$phone"
                        api.getThirdPartyToken(url).call({ result ->
                            fragment.dismissLoadingDialog()
                            // The page opens only when data is non-empty; an empty result just
                            // hides the loading dialog and shows no message.
                            if (Checker.isNotEmpty(result.data)) {
                                val intent = Intent()
                                intent.putExtra("url", result.data)
                                intent.putExtra("noTitle", true)
                                fragment.toActivity(PublicWebActivity::class.java, intent)
                            }
                        }, {
                            fragment.dismissLoadingDialog()
                            fragment.toast(it.message)
                        })
                    }
                    // Opens the agreement page with a fixed title and false; no request is made
                    // from this branch.
                    R.id.tvMessage -> PublicWebActivity.toActivity(fragment.activity, "http://agreement.example/const-h5-static/GXB/mobile/mobile-agreement.html", "\u6842\u85aa\u4fdd\u7528\u6237\u534f\u8bae", false)
                }
            })
        } else {
            // The agreement needs no prompt, so the request runs at once. This block repeats the
            // btnOK branch, so any change must go in both places.
            fragment.showLoadingDialog()
            val api = NetWorkUtil.create()
            val url = "${Constants.Cont.baseHost}app/client/night/market?phone=$phone"
            api.getThirdPartyToken(url).call({ result ->
                fragment.dismissLoadingDialog()
                if (Checker.isNotEmpty(result.data)) {
                    val intent = Intent()
                    intent.putExtra("url", result.data)
                    intent.putExtra("noTitle", true)
                    fragment.toActivity(PublicWebActivity::class.java, intent)
                }
            }, {
                fragment.dismissLoadingDialog()
                fragment.toast(it.message)
            })
        }
    }
}
