/*
 * Runs a one-question-at-a-time exam: it fetches an Exam from the network, shows each question's
 * options in a RecyclerView, reveals the correct answer and analysis once a choice is confirmed,
 * and finally submits every choice and opens the result screen. The right-hand toolbar button
 * works as a state machine. It refuses while nothing is selected, commits on the first press,
 * advances on the second, and submits once isFinish is set after the last question is committed.
 * mCurrProblem, mData and each Question's selectOption and isCommit are shared by the click
 * handler, the option tap listener and setProblem. After a successful submit, logTask updates a
 * per-user daily question counter in SharedPreXML and posts a LOG_TASK event.
 */
package com.solrotra.hjtworker.exam

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.base.ViewPagerPhotoActivity
import com.solrotra.hjtworker.domain.DateCountPair
import com.solrotra.hjtworker.domain.Entity
import com.solrotra.hjtworker.domain.Exam
import com.solrotra.hjtworker.domain.LogTask
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.domain.Question
import com.solrotra.hjtworker.domain.QuestionContents
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.GlideImageLoadUtil
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.SharedPreXML
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.EmptyPromptView
import com.solrotra.hjtworker.widget.dialog.NormalDialog
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import org.greenrobot.eventbus.EventBus

/**岗前教育
 */
class ExamActivity : MyBaseActivity() {

    /**
     * Index into mData.questionList of the question on screen. setView resets it to 0 and only
     * nextProblem increments it. nextProblem is only reached from a committed question that is not
     * the last, because committing the last one sets isFinish and switches the button to
     * submitting.
     */
    private var mCurrProblem=0
    /**
     * Exam from getExamData. It stays null until loading succeeds, and a null or empty
     * questionList makes setEmptyViewVisable show the empty view and lets showDialogExit close
     * without asking.
     */
    private var mData:Exam?=null
    /**
     * initAdapter replaces this with a new instance on every question change, so code that
     * notifies or feeds the adapter must read the field at that moment.
     */
    private var  mExamOptionAdapter=ExamOptionAdapter(null)

    override fun setLayoutId(): Int {
        return R.layout.activity_exam
    }

    /**
     * Views and the adapter are set up before loadData because its success callback, through
     * setView and setProblem, writes options into mExamOptionAdapter.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        // With swipe-back off, leaving goes through showDialogExit or finish.
        setSwipeBackEnable(false)
        initTitle()
        initRecycleView()

        loadData()
        initClick()
    }

    private fun initClick(){
        findViewById<TextView>(R.id.textLeft).setOnClickListener {
            showDialogExit()
        }
        // Example with 3 questions, on question 3: after tapping an option, the first press
        // commits it, sets isFinish and labels the button "交卷", and the next press calls postExam.
        // On question 1, the first press commits and labels it "下一题", and the second press calls
        // nextProblem.
        findViewById<TextView>(R.id.textRight).setOnClickListener {
            //如果考试已经结束
            if(mData!!.isFinish){
                postExam()
                return@setOnClickListener
            }
            val question=mData!!.questionList!![mCurrProblem]

            //如果没选答案
            if(question.selectOption<0) {
                toast("请先选择答案")
                return@setOnClickListener
            }
            //如果已经提交答案
            if(question.isCommit) {
                nextProblem()

            }else{
                //提交答案
                confirmProblem(question)

                //判断考试是否结束
                if(mCurrProblem==mData!!.questionList!!.size-1){
                    mData!!.isFinish=true
                    findViewById<TextView>(R.id.textRight).setText("交卷")
                }else{
                    findViewById<TextView>(R.id.textRight).setText("下一题")
                }

            }
        }
    }

    /**
     * On success it needs at least two entries in data. The first goes to
     * ExamResultActivity.result as this attempt, and the second to todayBestResult, before that
     * screen is opened. With fewer entries no result screen opens, but the event, task log and
     * finish still run. On failure the activity stays open so the user can press submit again.
     */
    private fun postExam(){
        showLoadingDialog()
        toast("提交中，请等待···")
        call(NetWorkUtil.create().postExam(getExamParams()),{
            dismissLoadingDialog()
            val intent= Intent()
            if(Checker.isNotEmpty(it.data)&&it.data!!.size>=2){
                ExamResultActivity.result=it.data!![0]
                ExamResultActivity.todayBestResult=it.data!![1]
                toActivity(ExamResultActivity::class.java,intent)
                EventBus.getDefault().post(MessageEvent(EventCode.GET_EXAM_INFO, "刷新考试信息", null))
            }
            //友盟事件ID
            MobclickAgent.onEvent(this, Constants.Cont.EVENT_ID_COMPLETE_EXAM)
            logTask()
            finish()
        },{
            toast(it.message)
            dismissLoadingDialog()
        })
    }

    /**记录任务
     */
    private fun logTask(){
        // One counter per user, keyed by the user's idNum, with an empty suffix when no user info
        // exists.
        val spTag="LOG_TRAIN_QUESTION_"+(LoginUtil.getUserInfo()?.idNum?:"")
        val sharedPreXML=SharedPreXML(App.app)
        val savedJson=sharedPreXML.getString(spTag)
        var pair: DateCountPair
        // If the saved pair has today's date, this exam's question count is added to it.
        // Otherwise, or if the JSON cannot be parsed, counting restarts from today. Example: saved
        // today with 10 and a 5-question exam gives 15, while a pair saved yesterday gives 5.
        if(Checker.isNotEmpty(savedJson)){
            try {
                pair=Gson().fromJson(savedJson,DateCountPair::class.java)
                if(DateUtil.isSameDay(DateUtil.toDate(pair.date), Date())){
                    pair.count+=mData?.questionList?.size?:0
                }else{
                    pair=DateCountPair(DateUtil.toString(Date(), "yyyyMMdd"), mData?.questionList?.size?:0)
                }
            }catch (ex:Exception){
                pair=DateCountPair(DateUtil.toString(Date(), "yyyyMMdd"), mData?.questionList?.size?:0)
                ex.printStackTrace()
            }
        }else {
            pair=DateCountPair(DateUtil.toString(Date(), "yyyyMMdd"), mData?.questionList?.size?:0)
        }
        sharedPreXML.setString(spTag,Gson().toJson(pair).toString());

        // One task is logged with the question count as its content, posted on EventBus for
        // whichever subscriber handles LOG_TASK.
        val logTask = LogTask()
        logTask.taskCode = "SAFE_TRAINING_QUESTION"
        logTask.memberId = LoginUtil.memberInfo?.memberId?:""
        logTask.taskTime = System.currentTimeMillis().toString()
        logTask.taskCount = 1
        logTask.taskContent = mData?.questionList?.size?:0
        EventBus.getDefault().post(MessageEvent(EventCode.LOG_TASK, "", logTask))
    }

    /**
     * Builds {examId, questionList:[{questionId, selection}]}, where selection comes from the
     * option at each question's selectOption. This depends on every question having a non-negative
     * selectOption. That holds when submit is reached through the button flow, since each question
     * must be selected and committed in order.
     */
    private fun getExamParams(): HashMap<String, Any> {
        val params=HashMap<String,Any>()
        params["examId"]=mData!!.examId
        val list=ArrayList<HashMap<String,Any?>>()
        mData!!.questionList!!.forEach {
            val question=HashMap<String,Any?>()
            val selection=it.optionList!![it.selectOption].selection
            question["questionId"]=it.questionId
            question["selection"]=selection
            list.add(question)
        }
        params["questionList"]=list
        return params
    }

    /**
     * Committing makes later option taps no-ops. The chosen option is marked correct or wrong. On
     * a wrong pick, every option with correct==1 is also marked correct, so both the mistake and
     * the right answer show.
     */
    private fun confirmProblem(question: Question){
        question.isCommit=true
        val questionContents=question.optionList!![question.selectOption]
        if(questionContents.correct==1) {
            questionContents.statusType=Constants.Cont.TYPE_SELECT_CORRECT

        }else{
            questionContents.statusType=Constants.Cont.TYPE_SELECT_ERROR
            question.optionList!!.forEach {
                if(it.correct==1){
                    it.statusType=Constants.Cont.TYPE_SELECT_CORRECT
                }
            }
        }
        mExamOptionAdapter.notifyDataSetChanged()
        setAnswerView(question)
    }

    private fun nextProblem(){
        // A new adapter is created before setProblem so the next question starts with fresh item
        // views. The button is disabled until an option of the new question is tapped.
        showLoadingDialog()
        initAdapter()
        findViewById<NestedScrollView>(R.id.nestedScrollView).apply {
            fling(0) //抛掉惯性
            smoothScrollTo(0, 0) //滚动到顶部
        }
        mCurrProblem++
        findViewById<TextView>(R.id.textRight).setText("确认")
        setBtnConfirm(false)
        setProblem()
        dismissLoadingDialog()
    }

    /**
     * 初始化recyclerview
     */
    private fun initAdapter() {
        // Clearing the old child views keeps the previous question's rows from staying visible
        // before the new adapter lays out.
        val recyclerViewOption = findViewById<RecyclerView>(R.id.recyclerViewOption)
        recyclerViewOption.removeAllViews()
        mExamOptionAdapter = ExamOptionAdapter(null)
        recyclerViewOption.adapter = mExamOptionAdapter
        mExamOptionAdapter.setOnItemClickListener(object : ExamOptionAdapter.OnItemClickListener {
            override fun onClick(bean: QuestionContents, position: Int) {
                val question=mData!!.questionList!![mCurrProblem]
                // Once the answer has been revealed, the choice cannot change.
                if(question.isCommit)return
                // The tapped position becomes the index used later by confirmProblem and
                // getExamParams.
                question.selectOption=position
                // Every option is reset before the tapped one is marked, so only one option is
                // ever shown as selected.
                question.optionList!!.forEach {
                   it.statusType=Constants.Cont.TYPE_UNSELECT
                }
                bean.statusType=Constants.Cont.TYPE_SELECT
                mExamOptionAdapter.notifyDataSetChanged()
                setBtnConfirm(true)
            }
        })
    }

    private fun loadData() {
        showLoadingDialog()
        toast("正在获取题目，请稍等~")
        // On success the first question is shown. On error, NET_NO_DATA, NET_NO_NETWORD,
        // NET_NO_FAIL and NET_NO_500 call setEmptyViewVisable with isShow true, and any other code
        // with false.
        call(NetWorkUtil.create().getExamData(),{
            dismissLoadingDialog()
            setView(it)
        },{
            toast("获取题目失败，请再试一次")
            dismissLoadingDialog()
            if(it.code== Constants.NET_NO_DATA||it.code==Constants.NET_NO_NETWORD
                    ||it.code==Constants.NET_NO_FAIL||it.code==Constants.NET_NO_500){
                setEmptyViewVisable(it.code,true)
            }else{
                setEmptyViewVisable(it.code,false)
            }

        })

    }

    private fun setView(it: Entity<Exam>) {

        //获取试卷数据
        mData=it.data
        if(mData!=null
                &&mData!!.questionList!=null
                &&mData!!.questionList!!.size>0) {
            findViewById<TextView>(R.id.textTotal).setText("/" + mData!!.questionList!!.size.toString())
            //从第0步开始
            mCurrProblem=0
            setProblem()

            val params=HashMap<String,Any?>()
            // This map is built but never sent.
            params["idcard"]=LoginUtil.getUserInfo()!!.idNum

            //友盟事件吗
            MobclickAgent.onEvent(this, Constants.Cont.EVENT_ID_START_EXAM)
        }else{
            toast(it.message)
        }

        // Whether the empty view appears depends only on the loaded data. With questions present
        // this dismisses any empty view left from an earlier failed attempt.
        setEmptyViewVisable(Constants.NET_TRY_AGAIN, true)

    }

    /**
     * 显示空页面
     * @param code 空页面错误码
     */
    private fun setEmptyViewVisable(code: Int, isShow: Boolean = false) {
        // The code and isShow only shape the prompt. Showing or dismissing is decided by whether
        // questions were loaded.
        if (mData == null || mData!!.questionList==null
                ||mData!!.questionList!!.size <= 0) {
            showEmptyView(findViewById(R.id.layoutContent), code, isShow)
        } else {
            dismissEmptyView()
        }
        // The retry button reruns loadData, which replaces mData and restarts at question 0 on
        // success. mEmptyView may be null, and then nothing is attached.
        mEmptyView?.setOnInnerClickListener(object :EmptyPromptView.OnInnerClickListener{
            override fun onBtnClick() {
                loadData()
            }
        })
    }

    private fun setProblem(){
        // The question number is shown 1-based, so mCurrProblem 0 displays "1" next to "/total".
        findViewById<TextView>(R.id.textNo).setText((mCurrProblem+1).toString())
        //获取题目
        val question=mData!!.questionList!![mCurrProblem]
        //设置题目样式
        reSetProblemLayout(question)
        mExamOptionAdapter.mData = question.optionList
        mExamOptionAdapter.notifyDataSetChanged()

        // questionType 1 is labelled single choice. Every other value, including 2, is labelled as
        // a true/false question.
        findViewById<TextView>(R.id.textExamTypeStr).setText(when(question.questionType){
            1->"单选题"
            2->"判断题"
            else ->"判断题"
        })

        // The answer panel stays hidden until confirmProblem calls setAnswerView.
        findViewById<LinearLayout>(R.id.layoutAnswer).visibility=View.GONE
    }

    private fun reSetProblemLayout(question: Question){
        // The container is cleared before the new header is inflated, so only the current
        // question's header is shown.
        findViewById<FrameLayout>(R.id.layoutProblem).removeAllViews()
        val problemLayout = View.inflate(this, R.layout.item_exam_head, null)

        //题目
        val textExamStr = problemLayout.findViewById<TextView>(R.id.textExamStrHead)
        textExamStr.setText(question.topic)

        //题目图片
        if(StringUtil.isNotEmpty(question.topicPicture)) {
            GlideImageLoadUtil.instance.loadImageFromUrlTrans(question.topicPicture, problemLayout.findViewById<ImageView>(R.id.imgExamHead))
            problemLayout.findViewById<ImageView>(R.id.imgExamHead).visibility=View.VISIBLE
            problemLayout.findViewById<ImageView>(R.id.imgExamHead).setOnClickListener {
                toBigPhotoActivity(question.topicPicture)
            }
        }else{
            problemLayout.findViewById<ImageView>(R.id.imgExamHead).visibility=View.GONE
        }


        findViewById<FrameLayout>(R.id.layoutProblem).addView(problemLayout)

    }

    private fun setAnswerView(question: Question){
        showLoadingDialog()
        // Shows trueAnswer as text and analysis in the WebView. The existing comment explains why
        // loadDataWithBaseURL is used.
        findViewById<LinearLayout>(R.id.layoutAnswer).visibility=View.VISIBLE
        //设置正确答案
        findViewById<TextView>(R.id.textAnswer).setText("正确答案："+question.trueAnswer)
        //加载解析文字
        val textAnswerDesc=findViewById<WebView>(R.id.textAnswerDesc)
        // The analysis text is treated as HTML inside a body element, passed as is (loadData
        // would read it as percent-encoded ASCII).
        textAnswerDesc.loadDataWithBaseURL(null, "<html><body>" + question.analysis + "</body></html>", "text/html", "UTF-8", null)

        //设置答案解析图片
        findViewById<FrameLayout>(R.id.layoutAnswerImg).removeAllViews()
        //解析图片
        val view = ImageView(this)
        val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        view.layoutParams = layoutParams
        view.adjustViewBounds = true
        view.scaleType = ImageView.ScaleType.CENTER_INSIDE

        findViewById<FrameLayout>(R.id.layoutAnswerImg).addView(view)
        if(StringUtil.isNotEmpty(question.analysisPicture)) {
            GlideImageLoadUtil.instance.loadImageFromUrlTrans(question.analysisPicture, view)
            view.setVisibility(View.VISIBLE)
            view.setOnClickListener {
                toBigPhotoActivity(question.analysisPicture)
            }
        }else{
            view.visibility=View.GONE
        }

        dismissLoadingDialog()
    }

    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val recyclerViewOption = findViewById<RecyclerView>(R.id.recyclerViewOption)
        recyclerViewOption.layoutManager = layoutManager
        // With nested scrolling off, the option list scrolls together with the surrounding
        // NestedScrollView instead of on its own.
        recyclerViewOption.isNestedScrollingEnabled=false
        recyclerViewOption.isFocusable=false
        initAdapter()
    }

    /**
     * Enables or disables the right-hand button that runs confirm, next and submit.
     */
    private fun setBtnConfirm(enable: Boolean){
        findViewById<TextView>(R.id.textRight).setEnabled(enable)
    }

    /**显示dialog
     */
    private fun showDialogExit(){
        // With no questions loaded there is nothing to lose, so the activity closes without a
        // dialog.
        if(mData==null||mData!!.questionList==null
                ||mData!!.questionList!!.size<=0
        ){
            finish()
            return
        }
        NormalDialog.Builder(this)
                .setTitle("退出答题")
                .setMessage("退出后已答题目将不会被保存，是否确认退出？")
                .setNegativeButton("取消",DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                })
                .setPositiveButton("退出", DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    finish()

                }).create().show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The menu key is consumed and does nothing. Back is routed to the exit dialog so answers
        // are not dropped without asking. Other keys get the default handling.
        if (event.keyCode == KeyEvent.KEYCODE_MENU) {
            return true
        } else if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**显示大图
     */
    private fun toBigPhotoActivity(url: String?) {
        val intent = Intent()
        // The viewer receives a one-element image list and a fixed title.
        val urls = arrayListOf<String?>(url)
        intent.putExtra("title", "岗前教育")
        intent.putStringArrayListExtra("imgList", urls)
        toActivity(ViewPagerPhotoActivity::class.java, intent)
    }

    private fun initTitle() {
        // The toolbar title is cleared, and the immersion bar pads it under the status bar with
        // dark status icons.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        immersionBar.titleBar(findViewById(R.id.toolbar))
                .statusBarDarkFont(true, 0.2f).init()
    }

}
