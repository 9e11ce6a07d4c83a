/*
 * Lets the user view and replace the API host and web host the app uses, and open a typed URL in a
 * video player or a web page. On start, the two edit fields are filled from the stored override or
 * the default. Picking a preset radio button rewrites both fields. The save button copies the
 * trimmed field text into the shared Constants values, persists them through NetUtil and closes
 * the screen. Nothing is stored until that button is pressed, so a radio choice alone changes only
 * the fields.
 */
package com.solrotra.hjtworker

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.framework.extension.toActivity
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.home.voice.PublicVideoPlayActivity
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.NetUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.webview.PublicWebActivity

class ChangeHostUrlActivity : MyBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_change_host_url
    }

    /**
     * Holds the host last loaded or picked. It is used only to fill the edit fields and is never
     * saved directly.
     */
    var host = ""
    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = "设置Host"
        setSupportActionBar(findViewById(R.id.toolbar))
        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar))
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        // An empty override falls back to the default, so the field shows BASE_HOST until a
        // non-empty override has been saved.
        host = if (StringUtil.isEmpty(Constants.Cont.BASE_HOST_NEW)) Constants.Cont.BASE_HOST else Constants.Cont.BASE_HOST_NEW
        findViewById<EditText>(R.id.edit).setText(host)
        var webHost: String = Constants.Cont.getWebHost()
        findViewById<EditText>(R.id.editWebHost).setText(webHost)
        findViewById<Button>(R.id.btnHost).setOnClickListener {
            // Field text is trimmed but not checked. An empty API field saves an empty override,
            // which the start-up check then treats as no override.
            Constants.Cont.BASE_HOST_NEW = findViewById<EditText>(R.id.edit).text.toString().trim()
            Constants.BASE_WEB_HOST_NEW = findViewById<EditText>(R.id.editWebHost).text.toString().trim()
            NetUtil.saveApiHost(Constants.Cont.BASE_HOST_NEW)
            NetUtil.saveH5Host(Constants.BASE_WEB_HOST_NEW)
            finish()
        }

        // Each case reads its own button's label, so the label text is the host value. An id
        // outside the eight cases leaves host unchanged, and the fields are still rewritten with
        // it.
        findViewById<RadioGroup>(R.id.radioGroupHost).setOnCheckedChangeListener { radioGroup, checkId ->
            when (checkId) {
                R.id.RadioButton1 -> {
                    host = findViewById<RadioButton>(R.id.RadioButton1).text.toString().trim()
                }

                R.id.RadioButton2 -> {
                    host = findViewById<RadioButton>(R.id.RadioButton2).text.toString().trim()
                }

                R.id.RadioButton3 -> {
                    host = findViewById<RadioButton>(R.id.RadioButton3).text.toString().trim()
                }

                R.id.RadioButton4 -> {
                    host = findViewById<RadioButton>(R.id.RadioButton4).text.toString().trim()
                }

                R.id.RadioButton5 -> {
                    host = findViewById<RadioButton>(R.id.RadioButton5).text.toString().trim()
                }

                R.id.RadioButton6 -> {
                    host = findViewById<RadioButton>(R.id.RadioButton6).text.toString().trim()
                }

                R.id.RadioButton7 -> {
                    host = findViewById<RadioButton>(R.id.RadioButton7).text.toString().trim()
                }

                R.id.RadioButton8 -> {
                    host = findViewById<RadioButton>(R.id.RadioButton8).text.toString().trim()
                }

            }

            findViewById<EditText>(R.id.edit).setText(host)
            // The web host is the chosen host with a fixed path appended. For example, a label of
            // h/ gives h/worker-app-h5/, so the label needs its own trailing slash.
            findViewById<EditText>(R.id.editWebHost).setText("${host}worker-app-h5/")

        }
        findViewById<Button>(R.id.btnOpenVideo).setOnClickListener {
            var intent = Intent()
            var url = findViewById<EditText>(R.id.evUrl).text.toString().trim()
            // Blank input does nothing. Otherwise the trimmed URL is passed as is in the url
            // extra.
            if (Checker.isNotEmpty(url)) {
                intent.putExtra("url", url)
                toActivity(this, PublicVideoPlayActivity::class.java, intent)
            }

        }
        findViewById<Button>(R.id.btnOpenUrl).setOnClickListener {
            var intent = Intent()
            var url = findViewById<EditText>(R.id.evUrl).text.toString().trim()
            if (Checker.isNotEmpty(url)) {
                // Unlike the video button, this one passes the URL through fixWebLink first, and
                // it sets noTitle to true for the web screen.
                intent.putExtra("url", Constants.Cont.fixWebLink(url))
                intent.putExtra("noTitle", true)
                toActivity(this, PublicWebActivity::class.java, intent)
            }
        }
    }
}
