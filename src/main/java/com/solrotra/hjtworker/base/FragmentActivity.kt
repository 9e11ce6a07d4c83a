/*
 * Hosts one MyBaseFragment passed through a static slot. toFragmentActivity stores the fragment
 * and starts this activity, and onInitView takes it, clears the slot and adds it to
 * fragmentContainer. Back presses go to the fragment first.
 */
package com.solrotra.hjtworker.base

import android.os.Bundle
import com.android.framework.extension.toActivity
import com.solrotra.hjtworker.R

class FragmentActivity : MyBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_fragment
    }

    private var mFragment: MyBaseFragment? = null

    override fun onInitView(savedInstanceState: Bundle?) {
        mFragment = sFragment
        // Cleared right away, so a later onInitView, such as after recreation, finds null and adds
        // nothing.
        sFragment = null

        mFragment?.let {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, it, "$it")
                .show(it)
                .commit()
        }
    }


    override fun onBackPressed() {
        // Only a true result consumes the press; a null fragment falls through to the default.
        if (mFragment?.handleBackPressed() == true) {
            return
        }

        super.onBackPressed()
    }

    companion object {
        private var sFragment: MyBaseFragment? = null

        fun toFragmentActivity(activity: MyBaseActivity?, fragment: MyBaseFragment?) {
            sFragment = fragment
            activity?.toActivity(FragmentActivity::class.java)
        }
    }

}
