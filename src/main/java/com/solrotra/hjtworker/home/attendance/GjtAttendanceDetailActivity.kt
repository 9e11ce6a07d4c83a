/*
 * Shows the details of one attendance record, looked up by the "id" extra that the attendance list
 * passes in. onInitView sets up the title, then the photo click, then starts the fetch. A
 * successful fetch stores the record in mData and fills the fields through updateUI, while a
 * failure shows the error message as a toast. Tapping the photo opens ViewPagerPhotoActivity with
 * a one-item image list, but only once mData holds a non-empty photo path.
 */
package com.solrotra.hjtworker.home.attendance

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.base.ViewPagerPhotoActivity
import com.solrotra.hjtworker.domain.AtteDetail
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.GlideImageLoadUtil
import com.solrotra.hjtworker.util.StringUtil
import java.util.Date

class GjtAttendanceDetailActivity : MyBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_attendance_detial
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initView()
        // Until the fetch succeeds, mData is null, so photo taps and updateUI do nothing.
        fetchData()
    }

    /**
     * This is set only in the fetch success callback. If the response data is null it stays null,
     * and the views keep their layout defaults.
     */
    private var mData: AtteDetail? = null

    private fun initView() {
        findViewById<ImageView>(R.id.imgAttendance).setOnClickListener {
            // The image list always holds exactly one path, the record's pass photo.
            if (mData != null && !StringUtil.isEmpty(mData?.passPhotoPath)) {
                val intent = Intent()
                val imgList = arrayListOf(mData!!.passPhotoPath!!)
                intent.putStringArrayListExtra("imgList", imgList)
                toActivity(this, ViewPagerPhotoActivity::class.java, intent)
            }
        }
    }

    private fun updateUI() {
        if (mData == null) return
        findViewById<TextView>(R.id.textName).text = mData?.userName
        findViewById<TextView>(R.id.textIdcard).text = mData?.idNum
        findViewById<TextView>(R.id.textObject).text = mData?.projectName
        findViewById<TextView>(R.id.textCom).text = mData?.companyName
        findViewById<TextView>(R.id.textWorkType).text = mData?.workerType
        findViewById<TextView>(R.id.textWorkName).text = mData?.workName
        // passTime is turned into a Date from milliseconds and shown to the second.
        findViewById<TextView>(R.id.textPassTime).text =
            DateUtil.toString(Date(mData!!.passTime), "yyyy-MM-dd HH:mm:ss")
        findViewById<TextView>(R.id.textDirection).text = mData?.direction
        // With no photo path the whole photo row is hidden, so a tap target never shows without an
        // image.
        if (mData != null && !StringUtil.isEmpty(mData?.passPhotoPath)) {
            findViewById<LinearLayout>(R.id.layoutImgAttendance).visibility=View.VISIBLE
            GlideImageLoadUtil.instance
                .loadImageFromUrl(mData?.passPhotoPath, findViewById<ImageView>(R.id.imgAttendance))
        }else{
            findViewById<LinearLayout>(R.id.layoutImgAttendance).visibility=View.GONE
        }
    }

    private fun fetchData() {
        // Both callbacks below dismiss this dialog, so success and failure each close it before
        // doing anything else.
        showLoadingDialog()
        // A missing extra gives null here, and that null is passed to the request unchanged.
        val id = intent.getStringExtra("id")
        call(NetWorkUtil.create().getAtteDetail(id), {
            dismissLoadingDialog()
            mData = it.data
            updateUI()
        }) {
            dismissLoadingDialog()
            toast(it.message)
        }
    }

    private fun initTitle() {
        // The toolbar's own title is blanked so that textCenterTitle carries the heading.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = "考勤详情"
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        immersionBar
            .titleBar(findViewById<Toolbar>(R.id.toolbar))
            .statusBarDarkFont(true, 0.2f)
            .init()
    }
}
