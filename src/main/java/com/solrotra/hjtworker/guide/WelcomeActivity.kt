/*
 * Shows the activity_welcome layout and does no setup of its own, since onInitView is empty.
 */
package com.solrotra.hjtworker.guide

import android.os.Bundle

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity

class WelcomeActivity : MyBaseActivity() {

    override fun onInitView(savedInstanceState: Bundle?) {

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_welcome
    }
}
