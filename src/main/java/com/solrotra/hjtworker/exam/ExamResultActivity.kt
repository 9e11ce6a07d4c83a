/*
 * Displays the result of one answer session next to the day's best result, and picks one of three
 * looks from the two grades: failed, beat today's best, or passed. Both results are read from
 * companion-object fields that the caller must fill before starting the activity. onInitView sets
 * up the toolbar first and then fills the views. The chosen look sets the status badge image, the
 * retry button image, the colour of the score texts and an HTML-formatted status line. After that,
 * the current and best figures are copied into their text views.
 */
package com.solrotra.hjtworker.exam

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.ExamResult
import com.solrotra.hjtworker.util.StringUtil

/**
 * @Description: 答题成绩页面
 */
class ExamResultActivity : MyBaseActivity() {

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        setView()
    }

    private fun setView() {

        // Grades are parsed as numbers, so a missing or non-numeric grade becomes null, which
        // getGradesType treats as a fail.
        val score = result?.grade?.toDoubleOrNull()
        val todayBestScore = todayBestResult?.grade?.toDoubleOrNull()
        val type = getGradesType(score, todayBestScore)
        val gradesText = when (type) {
            //不及格
            "fail" -> {
                findViewById<TextView>(R.id.textStatus).setBackgroundResource(R.mipmap.gjt_ch_dtcj_bjg)
                findViewById<TextView>(R.id.btnAgain).setBackgroundResource(R.mipmap.gjt_btn_tjsq)
                findViewById<TextView>(R.id.textRecordInt).setTextColor(resources.getColor(R.color.color_FE2048))
                findViewById<TextView>(R.id.textAccuracy).setTextColor(resources.getColor(R.color.color_FE2048))
                findViewById<TextView>(R.id.textGrades).setTextColor(resources.getColor(R.color.color_FE2048))
                String.format(
                    "<strong>很遗憾，本次答题<font color=\"#FE2048\">%s</font>，不计得分！</strong>",
                    "不及格"
                )
            }
            //超越当日最优成绩
            "high" -> {
                findViewById<TextView>(R.id.textStatus).setBackgroundResource(R.mipmap.gjt_ch_dtcj_cy)
                findViewById<TextView>(R.id.btnAgain).setBackgroundResource(R.mipmap.gjt_btn_qbd)
                findViewById<TextView>(R.id.textRecordInt).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.textAccuracy).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.textGrades).setTextColor(resources.getColor(R.color.color_333333))
                String.format(
                    "<strong> 恭喜，本次答题已<font color=\"#F8BE45\">%s</font>今日最优成绩！</strong>",
                    "超越"
                )
            }
            //成绩不错
            "pass" -> {
                findViewById<TextView>(R.id.textStatus).setBackgroundResource(R.mipmap.gjt_ch_dtcj_cjbc)
                findViewById<TextView>(R.id.btnAgain).setBackgroundResource(R.mipmap.gjt_btn_qbd)
                findViewById<TextView>(R.id.textRecordInt).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.textAccuracy).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.textGrades).setTextColor(resources.getColor(R.color.color_333333))
                String.format(
                    " <strong>本次答题<font color=\"#34D565\" font-weight = \" 400\">%s</font>，请再接再厉！</strong>",
                    "成绩不错"
                )
            }
            else -> ""
        }
        // Html.fromHtml renders the bold text and font colour of the chosen message.
        findViewById<TextView>(R.id.textStatus).text = Html.fromHtml(gradesText)
        result?.let {
            findViewById<TextView>(R.id.textRecordFloat).text = it.record
            if (StringUtil.isNotEmpty(it.record)) {
                // A record such as "8/10" is split so that "8" goes to textRecordInt and "/10" to
                // textRecordFloat. Without a slash, the whole record stays in textRecordFloat and
                // textRecordInt keeps its layout text.
                val recordArray = it.record.orEmpty().split("/")
                if (recordArray.size >= 2) {
                    findViewById<TextView>(R.id.textRecordInt).text = recordArray[0]
                    findViewById<TextView>(R.id.textRecordFloat).text = "/" + recordArray[1]
                }
            }
            findViewById<TextView>(R.id.textAccuracy).text = it.accuracy
            findViewById<TextView>(R.id.textGrades).text = it.grade

        }

        todayBestResult?.let {
            findViewById<TextView>(R.id.textDateCorrect).text = it.record
            findViewById<TextView>(R.id.textDateAccuracy).text = it.accuracy
            findViewById<TextView>(R.id.textDateGrades).text = it.grade

        }
        findViewById<TextView>(R.id.btnClose).setOnClickListener {
            finish()
        }
        // Retry opens a new exam screen and closes this one, so going back does not return to the
        // old result.
        findViewById<TextView>(R.id.btnAgain).setOnClickListener {
            toActivity(ExamActivity::class.java)
            finish()
        }
    }

    private fun getIntentData() {
        val dataJson = intent.getStringExtra("dataJson")
        if (StringUtil.isEmpty(dataJson)) {
            toast("参数错误，请稍后重试")
            finish()
        }
    }

    private fun getGradesType(grade: Double?, todayBestGrade: Double?): String {
        // Any null grade, or a grade of zero or less, is a fail. Otherwise, meeting or beating
        // today's best counts as "high": 80 against 75, or 75 against 75, gives "high", while 70
        // against 75 gives "pass". A positive grade still fails when today's best is missing.
        return if (grade == null || todayBestGrade == null || grade <= 0) "fail" else {
            when (grade >= todayBestGrade) {
                true -> "high"
                false -> "pass"
            }
        }
    }

    companion object {
        /**
         * These are static, so they outlive the activity and are shared by every instance, and
         * both keep their last assigned value.
         */
        var result: ExamResult? = null
        var todayBestResult: ExamResult? = null
    }


    override fun setLayoutId() = R.layout.activity_exam_result

    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = "答题成绩"
        setSupportActionBar(findViewById(R.id.toolbar))
        // Makes the toolbar the title bar for the immersive status bar and switches the status bar
        // to dark icons; init() applies the configured settings.
        immersionBar.run {
            titleBar(findViewById<Toolbar>(R.id.toolbar))
            statusBarDarkFont(true, 0.2f)
            init()
        }
    }
}
