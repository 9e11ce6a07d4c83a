/*
 * Runs a training screen with a toolbar, a best-exam-result panel with an exam button, and a pager
 * of course list fragments. Pull-to-refresh and load-more are passed to the lists as sticky
 * EventBus posts, and the list answers with a finish-refresh event that ends the spinner here.
 * loadData fires independent network requests whose callbacks fill the exam panel, set a global
 * face-service flag or show an advert dialog. The event subscriber remembers the clicked course,
 * opens its details, and later opens the player for that same course when face checking succeeds.
 * onDestroy unregisters from EventBus and clears the companion's cached instance, so the next
 * getInstance builds a new fragment.
 */
package com.solrotra.hjtworker.fragment

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.android.framework.extension.toActivity
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.BaseViewPagerAdapter
import com.solrotra.hjtworker.base.MyBaseFragment
import com.solrotra.hjtworker.base.OnLoadingDialogListener
import com.solrotra.hjtworker.domain.BestExamResult
import com.solrotra.hjtworker.domain.Course
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.domain.Voice
import com.solrotra.hjtworker.domain.VoiceType
import com.solrotra.hjtworker.exam.ExamActivity
import com.solrotra.hjtworker.exam.ExamRecordActivity
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.home.EduRoleActivity
import com.solrotra.hjtworker.home.lesson.CourseDetailActivity
import com.solrotra.hjtworker.home.voice.CourseListAdapter
import com.solrotra.hjtworker.home.voice.CourseListFragment
import com.solrotra.hjtworker.home.voice.VoicePlayActivity
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.AppUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.FlavorUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.widget.PageGridView
import com.solrotra.hjtworker.widget.dialog.NormalDialog
import com.solrotra.hjtworker.widget.dialog.VideoStudyAdvertDialog
import com.flyco.tablayout.SlidingTabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PXFragment : MyBaseFragment() {

    /**
     * Set only by the course-click event and read by toVoicePlayActivity, so a face-check success
     * event opens the last clicked course; while it is still null that event does nothing.
     */
    private var mCurrCourse: Course? = null
    lateinit var mAdapter: CourseListAdapter
    private var mData: MutableList<Voice>? = null
    /**
     * Filled by initSingleVideoList and intTabAndViewPage; on a login change every element is cast
     * to CourseListFragment, so only that type may be added here.
     */
    private val mFragmentList by lazy {
        ArrayList<Fragment>()
    }
    //当前选中的Fragment，默认为第一个
    private var mCurrSelectFragment = 0
    //视频的所有大类
    private var mTabTypeList: List<VoiceType>? = null

    companion object {
        var mFragment : PXFragment? = null
        /**
         * Returns the cached instance, creating one only when the field is null; onDestroy resets
         * the field, so a destroyed fragment is never handed out again.
         */
        fun getInstance():PXFragment{
            if (mFragment == null) {
                mFragment = PXFragment()
            }
            return mFragment!!
        }
    }

    /**
     * Order matters: the title, refresh layout and pager must exist before loadData, because its
     * callbacks write into these views.
     */
    override fun onInitView(rootView: View) {
        initTitle()
        initRefreshLayout(view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout), true)
        initSingleVideoList()
        loadData(Constants.LOAD_TYPE_REFRESH)
        registerEventBus()
        initClick()
    }

    override fun setLayoutId() = R.layout.fragment_px_list2

    private fun initSingleVideoList(){
        // The tab strip is hidden because this variant shows a single page, and the adapter gets
        // an empty title list.
        view!!.findViewById<SlidingTabLayout>(R.id.tabLayout).visibility = View.GONE

        val intFragment = CourseListFragment()
        intFragment.setOnLoadingDialogListener(object : OnLoadingDialogListener{
            override fun showLoadingDialog() {
                this@PXFragment.showLoadingDialog()
            }

            override fun dismissLoadingDialog() {
                this@PXFragment.dismissLoadingDialog()
            }

        })

        // This fragment gets no arguments bundle, unlike the per-type fragments, which receive
        // lessonTypeNum.
        mFragmentList.add(intFragment)

        view!!.findViewById<ViewPager>(R.id.viewPager).adapter =
            BaseViewPagerAdapter(childFragmentManager, arrayListOf(), mFragmentList)
        // With one page, a limit of 1 simply keeps the list alive.
        view!!.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 1
    }

    /**
     * Builds one title and one CourseListFragment per VoiceType, passing lessonTypeNum in the
     * arguments; if mTabTypeList is null, nothing is added and the adapter is still rebuilt from
     * the current list.
     */
    private fun intTabAndViewPage() {
        val tabStrsList = mutableListOf<String>()

        mTabTypeList?.forEach {
            tabStrsList.add(it.lessonTypeName)
            LogUtils.d("视频","创建视频fragment")
            val intFragment = CourseListFragment()
            intFragment.setOnLoadingDialogListener(object : OnLoadingDialogListener {
                override fun showLoadingDialog() {
                    this@PXFragment.showLoadingDialog()
                }

                override fun dismissLoadingDialog() {
                    this@PXFragment.dismissLoadingDialog()
                }
            })
            val bundle = Bundle()
            bundle.putInt("lessonTypeNum", it.lessonTypeNum)
            intFragment.arguments = bundle
            mFragmentList.add(intFragment)
        }

        view!!.findViewById<SlidingTabLayout>(R.id.tabLayout).setTabSpaceEqual(true)
        //viewpage填充数据
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter =
            BaseViewPagerAdapter(childFragmentManager, tabStrsList, mFragmentList)
        // Called after the adapter is assigned, because the tab layout reads its titles from the
        // pager's adapter.
        view!!.findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(view!!.findViewById<ViewPager>(R.id.viewPager))
        // Keeps up to three pages on each side alive, so switching tabs does not recreate their
        // lists.
        view!!.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3

        // The listener implements both interfaces, but only onPageSelected does any work: it
        // records the selected index.
        view!!.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener( object : PageGridView.OnPageChangeListener,ViewPager.OnPageChangeListener{
            override fun onPageSelected(position: Int) {
                mCurrSelectFragment = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageChanged(index: Int) {

            }
        })
    }

    /**
     * Reloads this screen's own data, then posts a sticky 10111 event for the list side. The
     * pull-to-refresh is finished later by event 10114 (true when no more pages).
     */
    override fun onRefresh() {
        // The post is sticky, so a list that subscribes after this point still receives the
        // refresh request.
        super.onRefresh()
        loadData(Constants.LOAD_TYPE_REFRESH)
        EventBus.getDefault().postSticky(
            MessageEvent(
                EventCode.VOICE_LIST_ONREFRESH,"视频刷新",0
            )
        )
    }

    /**
     * Only the list is asked for more items; this screen's own exam, face and advert data is not
     * reloaded.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        EventBus.getDefault().postSticky(MessageEvent(EventCode.VOICE_LIST_ONLOADMORE,"视频加载更多",0))
    }

    /*
    *获得人脸识别接口状态
    */
    private fun getFaceState() {
        call(NetWorkUtil.create().getFaceState(), {
            // The flag becomes true only when data is exactly true; a null or false body, or a
            // failed request, leaves it false.
            Constants.Cont.CHECK_FACE_SERVICE = it.data == true
        }, {
            Constants.Cont.CHECK_FACE_SERVICE = false
        })
    }


    /**
     * loadType is not read here, so refresh, first load and user-info reloads all fire the same
     * four requests.
     */
    private fun loadData(loadType: Int) {
        getExamData()
        getFaceState()
        FaceSwitchUtil.getFaceSwitch()
        getAdvertList()
    }

    private fun getAdvertList() {
        var index = 1
        // With the new home layout the index stays 1. Otherwise it comes from MainActivity's last
        // shown fragment, or 0 when the host is not a MainActivity. For example, if the last shown
        // fragment is 2, no advert is requested.
        if (!FlavorUtil.checkNewHome()) {
            index = (activity as? MainActivity)?.mLastShowFragment ?: 0

        }
        // 培训界面显示广告
        if (index == 1 && VideoStudyAdvertDialog.canShowOnPxFragment(activity)) {
            call(NetWorkUtil.create().getAdvertList("gjt_woker_excam"),{
                // Only the first advert in the returned list is shown, and the dialog cannot be
                // dismissed by touching outside it.
                if (Checker.isNotEmpty(it.data)) {
                    val advert = it.data!![0]
                    val advertDialog =
                        VideoStudyAdvertDialog(activity, VideoStudyAdvertDialog.TYPE_TRAIN);
                    advertDialog.setAdvertUrl(advert.adImgUrl)
                    advertDialog.setCanceledOnTouchOutside(false)
                    advertDialog.show()

                }
            }, {
            })
        }

    }

    /**
     * Not sticky, so only events posted while this fragment is registered arrive; priority 100
     * puts it ahead of lower-priority main-thread subscribers.
     */
    @Subscribe(sticky = false, priority = 100, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.ON_CLICK_VOICE_ITEM -> {
                // The event's data must be a Course; any other type throws ClassCastException on
                // this cast.
                val course = msg.data as Course
                mCurrCourse = course
                val intent = Intent()
                intent.putExtra("courseId", course.courseId)
                toActivity(CourseDetailActivity::class.java, intent)
            }
            EventCode.ON_CHECK_FACE_SUCCESS_START -> {
                LogUtils.d("aa","刷脸成功--进入播放视频界面")
                toVoicePlayActivity()
            }
            // 更换成绩
            EventCode.GET_EXAM_INFO->{
                getExamData()
            }
            //手动刷新
            EventCode.VOICE_LIST_FINISH_REFRESH -> {
                // The list sends true when there are no more pages.
                val isNoMore = msg.data as Boolean
                // Ends the pull-to-refresh animation and marks the footer as having no more data
                // when the flag is true.
                finishRefresh(noMoreData = isNoMore)
            }
            EventCode.LOGIN_STATUS_CHANGE -> {
                LogUtils.d("视频列表","LOGIN_STATUS_CHANGE  ${mFragmentList.size}")
                // Runs only when the user is logged in and at least one list exists; each list
                // then reloads as a first load.
                if(LoginUtil.isLogin() && mFragmentList.size > 0 ){
                    mFragmentList.forEach {
                        (it as CourseListFragment).loadData(Constants.LOAD_TYPE_FRIST)
                    }
                }
            }
            EventCode.USER_INFO_CHANGE -> {
                loadData(Constants.LOAD_TYPE_REFRESH)
            }

        }
    }

    /**
     * courseCode is sent under the key "id". When the player returns, with any result, the
     * screen's data is reloaded.
     */
    private fun toVoicePlayActivity() {
        if (mCurrCourse != null) {
            dismissLoadingDialog()
            val intent = Intent()
            intent.putExtra("id", mCurrCourse!!.courseCode)
            toActivityForResult(VoicePlayActivity::class.java,intent){ _, _ ->
                loadData(Constants.LOAD_TYPE_FRIST)
            }
        }
    }

    private fun toCheckFaceActivity() {
        dismissLoadingDialog()
        val intent = Intent()
        intent.putExtra("type", "1003")
        // The target activity class is chosen at runtime by FaceSwitchUtil.getFaceType.
        toActivity(FaceSwitchUtil.getFaceType(), intent)
    }

    /**
     * The navigation icon is cleared before immersionBar initialises and is set again afterwards;
     * tapping it finishes the host activity.
     */
    private fun initTitle(){
        view!!.findViewById<Toolbar>(R.id.toolbar).title = ""
        view!!.findViewById<TextView>(R.id.textLeftTitle).text = "安全培训"
        view!!.findViewById<TextView>(R.id.textLeftTitle).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.imgRight).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.imgRight2).visibility = View.GONE
        view!!.findViewById<Toolbar>(R.id.toolbar).navigationIcon = null

        immersionBar.titleBar(view!!.findViewById<Toolbar>(R.id.toolbar))
            .navigationBarColor(R.color.colorPrimary)
            .statusBarDarkFont(true, 0.2f)
            .navigationBarWithKitkatEnable(false)
            .init()

        view!!.findViewById<Toolbar>(R.id.toolbar).navigationIcon = resources.getDrawable(R.mipmap.icon_freeback)
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.finish()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        dismissLoadingDialog()
        unregisterEventBus()
        // Clears the companion reference, so getInstance creates a fresh fragment next time.
        mFragment = null
    }

    private fun requestPermission() {
        // On Android M and above, the camera permission is requested at runtime with request code
        // 1, and the outcome arrives in onPermissionSuccess or onPermissionFail. Older versions go
        // straight to face checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            needPermission(1, Manifest.permission.CAMERA)
        } else {
            toCheckFaceActivity()
        }
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        toCheckFaceActivity()
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        // When the permission is refused, the user is asked to grant it manually in system
        // settings.
        showDialogForPermission()
    }


    private fun showDialogForPermission() {
        NormalDialog.Builder(activity)
            .setMessage("该功能需要获取手机相机的权限才能使用")
            .setNegativeButton("取消", DialogInterface.OnClickListener { di, which -> di?.dismiss() })
            .setPositiveButton("确定", DialogInterface.OnClickListener { di, which ->
                di?.dismiss()
                // Opens this app's details page in system settings so the user can enable the
                // camera permission there.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", AppUtil.getPackageName(activity), null)
                startActivityForResult(intent, 10004)
            }).create().show()
    }


    private fun initClick() {
        // There are three cases: no user info yet shows a wait toast, a user without a phone gets
        // a non-sticky bind-mobile event, and otherwise the exam opens.
        view!!.findViewById<TextView>(R.id.btnStartExam).setOnClickListener {
            val userInfo = LoginUtil.USER_INFO
            if (userInfo != null) {
                if (Checker.isNotEmpty(userInfo.phone)) {
                    toActivity(ExamActivity::class.java)
                } else {
                    EventBus.getDefault()
                        .post(
                            MessageEvent(
                                EventCode.SHOW_BIND_MOBILE_DIALOG,
                                "显示绑定手机号的dialog",
                                null
                            )
                        )
                }
            }else {
                toast("请稍等，用户信息正在加载。")
            }

        }

        view!!.findViewById<TextView>(R.id.textRoles).setOnClickListener {
            val intent = Intent().apply {
                // The rules page URL is built from the configured web host, and the extras tell
                // EduRoleActivity which title to show.
                putExtra("url", Constants.Cont.webHost + "educationRule?from=app")
                putExtra("title", "规则介绍")
                putExtra("noTitle",false)
            }
            toActivity(EduRoleActivity::class.java,intent)
        }

        view!!.findViewById<TextView>(R.id.textExamRecord).setOnClickListener {
            toActivity(ExamRecordActivity::class.java)
        }

    }

    private fun getExamData() {
        // On success the result goes to setExamView, which accepts null; on failure the error
        // message is shown as a toast.
        call(NetWorkUtil.create().getBestExamResult(), {
            setExamView(it.data)

        }, {
            toast(it.message)

        })
    }

    private var mExamResultData: BestExamResult? = null
    private fun setExamView(data: BestExamResult?) {
        // The field is stored before the null check, so a null result clears it but leaves the
        // views as they were.
        this.mExamResultData = data
        if (data == null) return
        view!!.findViewById<TextView>(R.id.textDateRecord).text = data.record
        view!!.findViewById<TextView>(R.id.textDateGrades).text = data.grade
        // When the user has not taken the exam, the grades column and its divider are hidden. The
        // button column's weight becomes 2, so it fills the width the grades column gave up. The
        // default label is replaced by btnTitle when the server sends one.
        if (!data.isExam){
            view!!.findViewById<LinearLayout>(R.id.layoutDateGrades).visibility = View.GONE
            view!!.findViewById<View>(R.id.lintDateGrades).visibility = View.GONE
            val params = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,2F)
            view!!.findViewById<LinearLayout>(R.id.layoutExamBtn).layoutParams = params
            view!!.findViewById<TextView>(R.id.btnStartExam).setBackgroundResource(R.mipmap.gjt_btn_gqpx_ksjrdt)
            view!!.findViewById<TextView>(R.id.btnStartExam).text = "今日岗前教育"
            if (Checker.isNotEmpty(data.btnTitle)) {
                view!!.findViewById<TextView>(R.id.btnStartExam).text = data.btnTitle
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.layoutDateGrades).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.lintDateGrades).visibility = View.VISIBLE
            // With weight 1, the button shares the row with the visible grades column, and its
            // label and background switch to the retry style.
            val params = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1F)
            view!!.findViewById<LinearLayout>(R.id.layoutExamBtn).layoutParams = params
            view!!.findViewById<TextView>(R.id.btnStartExam).text = "再次挑战"
            view!!.findViewById<TextView>(R.id.btnStartExam).setBackgroundResource(R.mipmap.gjt_btn_gqpx_zdyc_01)
        }
    }

}
