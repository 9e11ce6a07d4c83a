/*
 * Shows a course's videos and runs the flow from the play button to the player. The host must be
 * CourseDetailActivity, because the course and the lesson id are read from it by a cast.
 * updateData fills mData, which the adapter holds by reference, and then refreshes the count
 * header and the play button. Tapping play with status 3 asks for confirmation, calls the
 * start-course request and then face checking. Status 1 goes straight to face checking. After a
 * matching face result, or when checking is switched off, the player opens only if some video is
 * not yet complete.
 */
package com.solrotra.hjtworker.home.lesson

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toActivity
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.utils.PermissionRequest
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseFragment
import com.solrotra.hjtworker.domain.Video
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.SpannableUtil
import com.solrotra.hjtworker.util.ViewHelper
import com.solrotra.hjtworker.widget.dialog.tdialog.OnDialogDestroyListener
import com.solrotra.hjtworker.widget.dialog.tdialog.OnDialogInitListener
import com.solrotra.hjtworker.widget.dialog.tdialog.TDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_video_list.*

class VideoListFragment : MyBaseFragment() {

    // Assigned in initRecycleView, so calling updateData before onInitView throws because this
    // property is still uninitialized.
    lateinit var mAdapter: VideoListAdapter
    // The same list instance is given to VideoListAdapter, so updateData changes it in place and
    // the adapter shows the change after notifyDataSetChanged; getFirstUnCompleteVideo also
    // searches it.
    var mData = mutableListOf<Video>()


    override fun onInitView(rootView: View) {

        initClick()
        // Must run before any updateData call, because it assigns mAdapter.
        initRecycleView()
        // Shows a count of zero until data arrives.
        updateLessonSchedule(0)
    }

    private fun initClick() {
        rlPlayContainer.setOnClickListener {

            // The cast throws if the fragment sits in another activity; a null course matches no
            // branch.
            val course = (activity as CourseDetailActivity).course

            // Statuses other than 1 and 3, and null, make the tap do nothing.
            when (course?.courseProcessStatus) {
                1 -> {
                    // 继续播放面部识别
                    toFaceCheckActivity()
                }
                3 -> {
                    // 开始播放面部识别
                    showBeginLessonDialog()
                }
            }


        }

    }

    private fun showBeginLessonDialog(){
        TDialog.builder(activity,R.layout.dialog_begin_lesson)
            .onDialogInitListener(object : OnDialogInitListener{
                override fun convert(helper: ViewHelper, dialog: TDialog) {
                    // Both buttons dismiss the dialog but only tv_ok goes on; with
                    // setCancelable(false) these buttons are the only way to close it.
                    helper.setOnClickListener(View.OnClickListener {
                        dialog.dismiss()
                        when(it!!.id){
                            R.id.tv_ok->{

                                // 点击确认开始开始课程
                                beginLesson()
                            }
                        }
                    },R.id.tv_cancel,R.id.tv_ok)
                }

            })
            .onDialogDestoryListener(object :OnDialogDestroyListener{
                override fun onDestroy(helper: ViewHelper, dialog: TDialog) {

                }

            })
            .setGravity(Gravity.CENTER)
            .setCancelable(false)
            .show()
    }

    /**
     * 开始课程
     */
    internal fun beginLesson(){
        val activity = activity as CourseDetailActivity

        val map = hashMapOf("courseId" to activity.getLessonId())

        // Success goes on to face checking; failure only toasts the error message.
        NetWorkUtil.create().startCourse(map).call({
            toFaceCheckActivity()
        },{
            toast(it.message)
        })


    }

    /**
     * 第一个视频播放前人脸识别验证
     */
    private fun toFaceCheckActivity() {
        // When this flag is off, face checking is skipped and the player opens directly.
        if (Constants.Cont.CHECK_FACE_SERVICE) {
            requestPermission(object : PermissionRequest.PermissionRequestListener {
                override fun onDenied() {
                    toast("观看视频需要获取摄像头权限")
                }

                @SuppressLint("MissingPermission")
                override fun onGranted() {

                    //基础Intent
                    val intent = Intent()
                    intent.putExtra("type", "1003")
                    toActivityForResult(FaceSwitchUtil.faceType, intent, object : StartForResultManager.StartForResultCallback {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            // Any other result code, including a cancelled check, ends the flow
                            // without playing.
                            if (resultCode == ConstantsActivity.Cont.RESULT_FACE_MATCH) {
                                toPlayActivity()
                            }
                        }
                    })

                }

            }, Manifest.permission.CAMERA)
        } else {
            toPlayActivity()
        }


    }

    /**
     * 存在未完成的视频时进入播放
     */
    internal fun toPlayActivity() {
        // The video found here is not passed on; it only decides whether the player opens, so an
        // empty list or one where every video is complete opens nothing.
        getFirstUnCompleteVideo()?.let {
            toPlay()
        }
    }


    private fun toPlay() {
        val detailContainer = activity as CourseDetailActivity
        val intent = Intent()
        // The player receives the whole course, serialized to JSON under lessonDetail, not a
        // single video.
        intent.putExtra("lessonDetail", Gson().toJson(detailContainer.course))
        toActivity(VideoPlayActivity::class.java, intent)
    }


    private fun getFirstUnCompleteVideo(): Video? {
        return mData.firstOrNull { it.unComplete() }


    }


    private fun initRecycleView() {


        val manager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        recycleView.apply {
            layoutManager = manager
            // Nested scrolling is off and the list is not focusable, so it does not take scrolling
            // or focus from an enclosing container.
            isNestedScrollingEnabled = false
            isFocusable = false


            mAdapter = VideoListAdapter(mData)

            adapter = mAdapter

            addItemDecoration(DividerItemDecoration(this@VideoListFragment.context, DividerItemDecoration.VERTICAL).apply {
                setDrawable(this@VideoListFragment.resources.getDrawable(R.drawable.recycler_view_divider))
            })

        }

    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_video_list
    }

    fun updateData(videos: List<Video>, type: Int = 0,studyStatus:Int) {

        // Type 0 replaces the list and any other value appends to it; for example, 5 videos with
        // type 0 and then 3 with type 1 give 8 rows and a header count of 8.
        if (type == 0) {
            mData.clear()
        }
        mData.addAll(videos)
        mAdapter.notifyDataSetChanged()
        // The header counts the whole list, appended batches included.
        updateLessonSchedule(mData.size)

        // studyStatus only restyles the button; the click handler reads courseProcessStatus from
        // the course instead.
        when(studyStatus){
            1->{
                // 继续课程

                rlPlayContainer.apply {
                    isEnabled = true
                    // context!! throws if the fragment is detached when the data arrives.
                    background = this@VideoListFragment.context!!.resources.getDrawable(R.drawable.selector_video_continue_play)
                }
                tvPlay.text = "继续学习"
                ivPlay.setImageResource(R.mipmap.qyb_ico_jypx_bf_white)
            }
            2->{
                // 已完成课程
                rlPlayContainer.apply {
                    // Disabling the container stops clicks, and the background is not reassigned
                    // in this branch.
                    isEnabled = false
                }


                tvPlay.text = "完成课程"
                ivPlay.setImageResource(R.mipmap.qyb_ico_wckc_bf_white)


            }
            else->{
                // 默认为开始课程
                rlPlayContainer.apply {
                    isEnabled = true
                    background = this@VideoListFragment.context!!.resources.getDrawable(R.drawable.selector_video_start)
                }


                tvPlay.text = "开始学习"
                ivPlay.setImageResource(R.mipmap.qyb_ico_jypx_bf_white)


            }
        }


    }


    private fun updateLessonSchedule(videoSize: Int) {

        // The count is drawn in blue at size 21 between grey text, so 8 videos reads 本课程共 8 个视频.
        tvVideoLessonInfo.text = SpannableUtil.builder("本课程共 ")
                .setTextColor(Color.parseColor("#666666"))
                .append(videoSize.toString())
                .setTextColor(Color.parseColor("#009bff"))
                .setTextSize(21.0)
                .append(" 个视频")
                .setTextColor(Color.parseColor("#666666"))
                .create()
    }
}
