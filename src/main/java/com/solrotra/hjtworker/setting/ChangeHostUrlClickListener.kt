/*
 * Opens ChangeHostUrlActivity from the SettingActivity passed in whenever the view this listener
 * is attached to is clicked.
 */
package com.solrotra.hjtworker.setting

import android.view.View

import com.android.framework.extension.toActivity
import com.solrotra.hjtworker.ChangeHostUrlActivity

internal class ChangeHostUrlClickListener(private val activity: SettingActivity) : View.OnClickListener {


    override fun onClick(v: View?) {
        activity.toActivity(ChangeHostUrlActivity::class.java)
    }


}
