/*
 * Shows the contract list web page under a custom title bar and turns the page's contractInfo
 * route into a native contract detail screen. For that route the contract's ID, status and address
 * are taken from the URL's query string and stored in AgreementUtil's shared companion fields, and
 * AgreementDetailActivity is started for a result. When that screen returns, the web view reloads
 * the list page and clears its history. Back closes the screen from the list page and otherwise
 * steps back through the web history.
 */
package com.solrotra.hjtworker.home.agreement

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.android.framework.extension.toActivityForResult
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewActivity
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.GlideImageLoadUtil

class AgreementListActivity : BaseWebViewActivity() {

    private var textTitle: TextView? = null
    private var textClose: TextView? = null
    private var btnRight: ImageButton? = null
    private var btnClose: ImageButton? = null

    /**
     * mTitleView must be set before initTitleView runs, because the title views are looked up
     * inside it.
     */
    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        initTitleView()
    }

    private fun initTitleView() {
        btnClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.btnClose)
        textClose = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textClose)
        textTitle = mTitleView?.findViewById(com.solrotra.gxbworker.R.id.textTitle)
        btnRight = mTitleView?.findViewById(R.id.btnRight)
        textClose?.visibility = View.GONE
        textClose?.visibility = View.GONE
        btnRight?.visibility = View.GONE
        // The close button finishes the activity directly, skipping the web history that goBack
        // walks.
        btnClose?.setOnClickListener { finish() }
    }

    override fun setTitleText(title: String?) {
        textTitle?.text = title
    }

    override fun goBack() {

        // A null URL becomes an empty string, so it fails the list-page test and falls through to
        // the history check.
        var url = mWebView.url ?: ""
        if (url.contains("eContractList?from=app")) {
            finish()
            return
        }

        if (mWebView.canGoBack()) {
            mWebView.goBack()
            return
        } else {
            finish()
        }
    }


    /**
     * 开启合同详情页面
     * @param contractId 合同ID
     * @param contractStatus 合同状态
     * @param contractUrl 合同地址
     */
    private fun getAgreementDetail(
            contractId: String,
            contractStatus: String,
            contractUrl: String
    ) {

        var intent = Intent()
        intent.putExtra("title", "合同详情")
        // The detail values go through AgreementUtil.Cont's shared fields rather than the intent,
        // so the detail screen sees whatever was written last.
        AgreementUtil.Cont.contractId = contractId
        AgreementUtil.Cont.contractStatus = contractStatus
        AgreementUtil.Cont.pdfUrl = GlideImageLoadUtil.instance.getUrl(contractUrl)!!

        // The callback ignores resultCode and data, so any return from the detail screen refreshes
        // the list.
        toActivityForResult(
                AgreementDetailActivity::class.java,
                intent,
                object : StartForResultManager.StartForResultCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        //刷新列表页面
                        mWebView.loadUrl(Constants.webHost + "eContractList?from=app")
                        // Clearing the back/forward history after the reload keeps goBack from
                        // returning to pages visited before the refresh.
                        mWebView.clearHistory()
                    }
                })

    }

    /**
     * 处理约定的内部路由
     *
     * @param uri
     */
    override fun onDealWithSpecialUrl(uri: Uri) {

        val path = uri.pathSegments

        // Routes need at least three path segments; for example, "/base/contractInfo/open" gives
        // [base, contractInfo, open] and passes, while "/base/contractInfo" is ignored.
        if (path.size < 3) {
            return
        }

        when (path[0]) {

            "base" -> {

                when (path[1]) {

                    "contractInfo" -> {
                        //合同信息
                        val contractId = uri.getQueryParameter("contractId")
                        val contractStatus = uri.getQueryParameter("contractStatus")
                        val contractUrl = uri.getQueryParameter("contractUrl")
                        // The detail screen opens only when Checker reports all three query values
                        // as non-empty; otherwise the route does nothing.
                        if (Checker.isNotEmpty(contractId) && Checker.isNotEmpty(contractStatus) && Checker.isNotEmpty(contractUrl))
                            getAgreementDetail(contractId!!, contractStatus!!, contractUrl!!)
                    }
                }
            }
        }
    }


}
