/*
 * Shows the progress of one flow request identified by the "id" intent extra. onInitView sets up
 * the toolbar first and then fetches the request's detail over the network while a loading dialog
 * is shown. When data arrives, setView fills in the name, lesson, flow amount and request time,
 * and colours a three-step progress tracker according to the flowState string. Errors and empty
 * responses end in a toast and leave the layout's initial contents in place.
 */
package com.solrotra.hjtworker.home.voice

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.FlowDetail
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil

class ApplyLLDetailActivity : MyBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_apply_ll_detail
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        loadData()
    }

    private fun loadData() {
        // Both callbacks dismiss the dialog, so it closes however the request ends. The !! throws
        // if the activity was started without an "id" extra.
        showLoadingDialog()
        NetWorkUtil.create().applyFlowProgress(intent.getStringExtra("id")!!).call(
            {
                dismissLoadingDialog()
                setView(it.data)
            },
            {
                dismissLoadingDialog()
                toast(it.message)
            }
        )
    }

    private fun setView(data: FlowDetail?) {
       // A missing payload is reported with a toast and the method returns early, so none of the
       // views below are touched.
       if (data==null){
            toast("数据请求为空，请稍后重试")
            return
        }
        findViewById<TextView>(R.id.textFaceName).text = data.factName
        findViewById<TextView>(R.id.textClassName).text = data.trainLessonName
        // The amount is shown with an MB suffix and a fixed region note. A null flow would print
        // as "null".
        findViewById<TextView>(R.id.textll).text = "${data.flow} MB(广西省内流量)"
        findViewById<TextView>(R.id.textApplyTime).text = data.crtTime

        // Steps light up in order. "2" colours step 2's label and circle and the first connector
        // blue, while step 3 stays grey. "3" colours both steps and both connectors blue. Any
        // other value shows both steps grey.
        when (data.flowState) {
            "2" -> {
                findViewById<TextView>(R.id.textApply2).setTextColor(
                    resources.getColor(
                        R.color.color_FF009BFF
                    )
                )
                findViewById<TextView>(R.id.textApply3).setTextColor(
                    resources.getColor(
                        R.color.color_B5B5B5
                    )
                )
                findViewById<ImageView>(R.id.line1).setImageResource(R.mipmap.gjt_line_blue)
                findViewById<ImageView>(R.id.line2).setImageResource(R.mipmap.gjt_line_gray)
                findViewById<TextView>(R.id.text2).setBackgroundDrawable(
                    resources.getDrawable(R.drawable.blue_cricle))
                findViewById<TextView>(R.id.text3).setBackgroundDrawable(
                    resources.getDrawable(R.drawable.grey_cricle))
            }
            "3" -> {
                findViewById<TextView>(R.id.textApply2).setTextColor(
                    resources.getColor(
                        R.color.color_FF009BFF
                    )
                )
                findViewById<TextView>(R.id.textApply3).setTextColor(
                    resources.getColor(
                        R.color.color_FF009BFF
                    )
                )
                findViewById<ImageView>(R.id.line1).setImageResource(R.mipmap.gjt_line_blue)
                findViewById<ImageView>(R.id.line2).setImageResource(R.mipmap.gjt_line_blue)
                findViewById<TextView>(R.id.text2).setBackgroundDrawable(
                    resources.getDrawable(R.drawable.blue_cricle))
                findViewById<TextView>(R.id.text3).setBackgroundDrawable(
                    resources.getDrawable(R.drawable.blue_cricle))
            }
            else -> {
                findViewById<TextView>(R.id.textApply2).setTextColor(
                    resources.getColor(
                        R.color.color_B5B5B5
                    )
                )
                findViewById<TextView>(R.id.textApply3).setTextColor(
                    resources.getColor(
                        R.color.color_B5B5B5
                    )
                )
                findViewById<ImageView>(R.id.line1).setImageResource(R.mipmap.gjt_line_gray)
                findViewById<ImageView>(R.id.line2).setImageResource(R.mipmap.gjt_line_gray)
                findViewById<TextView>(R.id.text2).setBackgroundDrawable(
                    resources.getDrawable(R.drawable.grey_cricle))
                findViewById<TextView>(R.id.text3).setBackgroundDrawable(
                    resources.getDrawable(R.drawable.grey_cricle))
            }
        }

    }

    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).run {
            // The toolbar's own title is blanked so that only the centred textCenterTitle view
            // shows the heading.
            title = ""
            this@ApplyLLDetailActivity.findViewById<TextView>(R.id.textCenterTitle).text = "流量申请查询"
            setSupportActionBar(this)
            // The same toolbar is registered as the title bar, and the status bar is switched to
            // dark text and icons. Nothing takes effect until init() applies these settings.
            immersionBar.titleBar(this@ApplyLLDetailActivity.findViewById<Toolbar>(R.id.toolbar)!!).statusBarDarkFont(
                true,
                0.2f
            )
                .init()
        }
    }
}
