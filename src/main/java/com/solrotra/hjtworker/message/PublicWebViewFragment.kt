/*
 * Provides web-view fragments with a title bar, opening page links in MessageWebViewActivity and
 * refreshing page content on push messages. The fragment registers on the EventBus in onInitView
 * and unregisters in onDestroy. While registered, each RECEIVE_PUSH_MSG event reaches reloadView,
 * which is throttled by mLastReloadTime. reloadView syncs cookies for the "url" argument and calls
 * the page's reloadViewEvent JavaScript function. LazyLoadWebViewFragment builds on this class.
 */
package com.solrotra.hjtworker.message

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.android.framework.extension.toActivityForResult
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseWebViewFragment
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.base.MyBaseFragment
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class PublicWebViewFragment : BaseWebViewFragment() {

    /**
     * Time of the last reloadView call in milliseconds; starting at 0 lets the first call pass the
     * gap check.
     */
    private var mLastReloadTime = 0L

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(context).inflate(R.layout.layout_title_base_h5, null)
        // The close button ids come from the gxbworker resource package
        mTitleView?.findViewById<View>(com.solrotra.gxbworker.R.id.btnClose)?.setOnClickListener {
            // btnClose steps back through goBack, while textClose ends the whole activity.
            goBack()
        }

        mTitleView?.findViewById<View>(com.solrotra.gxbworker.R.id.textClose)?.setOnClickListener {
            activity!!.finish()
        }
        mTitleView?.findViewById<View>(R.id.btnRight)?.visibility = View.INVISIBLE

        // Needs the fragment's view to exist already, since view is force-unwrapped.
        view!!.findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
    }

    override fun setTitleText(title: String) {
    }

    companion object {
        fun messageFragment(activity: MyBaseActivity) : MyBaseFragment{
            return publicFragment(activity, Constants.Cont.webHost+ "myMessage_messageGroup?from=app")
        }
        /**
         * Builds exactly the same page as messageFragment.
         */
        fun zgbFragment(activity: MyBaseActivity) : MyBaseFragment{
            return publicFragment(activity, Constants.Cont.webHost+ "myMessage_messageGroup?from=app")
        }

        fun publicFragment(activity: MyBaseActivity,url:String, noTitle:Boolean = true): MyBaseFragment {
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putBoolean("noTitle", noTitle)
            return activity.setFragmentLoadingDialogListener(PublicWebViewFragment()).apply {
                setArguments(bundle)
            }
        }
    }

    override fun onInitView(rootView: View) {
        super.onInitView(rootView)

        // Registering here pairs with the unregister in onDestroy, so events only arrive while the
        // fragment is alive.
        registerEventBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    fun reloadView() {
        if (isWebViewInitialized()) {
            // Skip reloads that follow the previous one within a second
            if (System.currentTimeMillis() - mLastReloadTime > 1000) {
                val url = arguments!!.getString("url")
                // "url" must be present in the arguments, or the force-unwrap throws.
                syncCookie(url!!)
                mWebView.loadUrl("javascript:reloadViewEvent()")
            }
            // The stamp is updated even when a reload is skipped. Calls at t, t+800 and t+1600 ms
            // therefore reload only at t, because each gap is measured from the previous call.
            mLastReloadTime = System.currentTimeMillis()
        }
    }

    /**
     * Being sticky, a push event posted before registration is still delivered once the fragment
     * registers. Main-thread delivery keeps the web view calls on the UI thread.
     */
    @Subscribe(priority = 100, sticky = true, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.RECEIVE_PUSH_MSG -> {
                reloadView()
            }
        }
    }

    override fun onLoadNewUrl(url: String): Boolean {
        val intent = Intent().apply {
            putExtra("url", Constants.Cont.fixWebLink(url))
            putExtra("noTitle", true)
        }
        // When the opened activity returns, cookies are synced for this fragment's own "url"
        // argument, not the page it opened.
        toActivityForResult(MessageWebViewActivity::class.java, intent, callback = { resultCode, data ->
            val url = arguments!!.getString("url")

            syncCookie(url!!)
        })
        return false
    }
}
