/*
 * Fragment that does no view setup of its own and shows the activity_h5_clause layout.
 */
package com.solrotra.hjtworker.fragment

import android.view.View

import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseFragment

class GRQFragment : MyBaseFragment() {
    override fun onInitView(rootView: View) {
    }

    override fun setLayoutId(): Int =
        R.layout.activity_h5_clause
}
