/*
 * Opens ChangeHostUrlActivity from the owning LoginActivity whenever the view this listener is
 * attached to is clicked.
 */
package com.solrotra.hjtworker.login

import android.view.View

import com.android.framework.extension.toActivity
import com.solrotra.hjtworker.ChangeHostUrlActivity

class ChangeUrlClickListener(var activity: LoginActivity):View.OnClickListener{
    override fun onClick(view: View?) {
        activity.toActivity(ChangeHostUrlActivity::class.java)
    }
}
