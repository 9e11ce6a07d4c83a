/*
 * Shows one course's details above two tabbed fragment pages, a video list and a learning-record
 * list. onInitView reads the course id from the intent, places both fragments in a ViewPager
 * linked to the tab layout, and wires click handlers; each onResume then reloads the course from
 * the network. The fetched Course is kept in mCourseDetail, read by other classes through course,
 * and fed both to the header views and to the video fragment. The record fragment reloads its own
 * data whenever its tab is selected. Leaving by back press or by the back button sets RESULT_OK.
 */
package com.solrotra.hjtworker.home.lesson

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseViewPagerAdapter
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.Course
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.widget.PageGridView
import com.gyf.barlibrary.ImmersionBar
import kotlinx.android.synthetic.main.activity_lesson_detail.*

class CourseDetailActivity : MyBaseActivity() {


    private var mCourseDetail: Course? = null

    // Order matters: index 0 must be the VideoListFragment and index 1 the
    // LearnRecordListFragment, because fetchData and onPageSelected cast by these positions.
    private val mFragmentList: MutableList<Fragment> by lazy { mutableListOf<Fragment>() }

    // Replaced in getDataFromIntent only when the intent carries a "courseId" extra; otherwise
    // this initial value is used for every request.
    private var mCourseId: String = "7B2F8A91BEA1742BE053C91B170A737D"

    fun getLessonId() = mCourseId

    val course get() = mCourseDetail

    override fun onInitView(savedInstanceState: Bundle?) {
        // Runs before the first onResume fetch, so that request already uses the id from the
        // intent.
        getDataFromIntent()
        initTitle()
        val tabs = listOf("学习视频", "学习记录")
        val videoListFragment = VideoListFragment()
        val learnRecordListFragment = LearnRecordListFragment()
        mFragmentList.add(videoListFragment)
        mFragmentList.add(learnRecordListFragment)
        tabLayout.setTabSpaceEqual(true)
        val adapter = BaseViewPagerAdapter(supportFragmentManager, tabs, mFragmentList)
        viewPager.adapter = adapter
        tabLayout.setViewPager(viewPager)
        viewPager.offscreenPageLimit = 1
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener,
                PageGridView.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Page 1 is the record tab, so its data is requested again every time that tab becomes
            // selected, not only once.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    (mFragmentList[1] as LearnRecordListFragment).fetchData()
                }
            }

            override fun onPageChanged(index: Int) {
            }

        })
        initClick()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onInitView on first show and again on every return to the screen, so the
        // header and video list are refreshed each time.
        fetchData()
    }

    private fun getDataFromIntent() {
        if (intent.hasExtra("courseId")) {
            mCourseId = intent.getStringExtra("courseId")
        }
    }

    @SuppressLint("CheckResult")
    private fun fetchData() {
        // On success with null data the views keep their previous content; otherwise the header is
        // updated and the video fragment gets the videos, a 0 argument and the course's process
        // status.
        NetWorkUtil.create().getCourseDetail(mCourseId).call({
            mCourseDetail = it.data
            if (mCourseDetail != null) {
                updateUI()
                (mFragmentList[0] as VideoListFragment).updateData(
                        mCourseDetail!!.videos,
                        0,
                        mCourseDetail!!.courseProcessStatus
                )
            }
        }, {
            // The error path clears the refresh and loading indicators and shows the error message
            // as a toast.
            finishRefresh()
            dismissLoadingDialog()
            toast(it.message)
        })
    }

    override fun setLayoutId() = R.layout.activity_lesson_detail

    private fun initTitle() {
        tv_title_text.text = "课程详情"
    }


    private fun updateUI() {
        if (mCourseDetail != null) {
            tvComName.text = mCourseDetail?.courseName
            tvCourseScore.text = mCourseDetail?.courseScore
            // The tip is shown only for process status 2; status 1, for example, hides it. Hiding
            // it with ivCloseTip lasts only until the next updateUI, which any resume triggers.
            tipContainer.visibility = if (mCourseDetail?.courseProcessStatus == 2) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            tvComName.text = ""
            tvCourseScore.text = ""
            tipContainer.visibility = View.GONE
        }
    }

    @SuppressLint("ResourceType")
    override fun onCreateImmersionBar(immersionBar: ImmersionBar) {
        immersionBar.statusBarView(viewBeforeTitle)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .init()
    }

    override fun onBackPressed() {
        // RESULT_OK is set on both exit paths, here and in btn_left_back, so the caller gets the
        // same result either way.
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    private fun initClick() {
        btn_left_back.setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }

        ivCloseTip.setOnClickListener {
            tipContainer.visibility = View.GONE
        }
    }
}
