/*
 * Handles a password reset. Every edit to either password field re-runs validate, which turns the
 * submit button on or off and fills mParamsMap. The submit handler treats an empty map as never
 * validated, then checks that both passwords match. It sends the hashed password together with the
 * faceToken and username extras from the launching intent. On success it posts a
 * FACE_RESET_PWD_SUCCESS event and closes the screen.
 */
package com.solrotra.hjtworker.login.forgotpwd

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.StringUtil

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_forgot_pwd.*

import org.greenrobot.eventbus.EventBus

class ForgotPwdActivity : MyBaseActivity() {
    /**
     * Stays empty until validate first succeeds; the submit handler reads emptiness as a guard and
     * later overwrites the password entry with its hash.
     */
    private lateinit var mParamsMap: HashMap<String, String>
    private var mIsFirst: Boolean = false
    override fun setLayoutId(): Int {
        return R.layout.activity_forgot_pwd
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        addListener()
    }

    private fun addListener() {
        mParamsMap = HashMap()
        editTextNewPass.addTextChangedListener(object : TextWatcher {
            // Re-validated after every edit, so the button tracks both fields' trimmed lengths;
            // matching is not checked here.
            override fun afterTextChanged(s: Editable?) {
                textSubmit.setEnabled(validate())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        editTextConfirmNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                textSubmit.setEnabled(validate())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Checked shows the typed characters as plain text; unchecked masks them again.
        checkBoxNewPassEye.setOnClickListener {
            if (checkBoxNewPassEye.isChecked) {
                editTextNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                editTextNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        checkBoxConfirmPassEye.setOnClickListener {
            if (checkBoxConfirmPassEye.isChecked) {
                editTextConfirmNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                editTextConfirmNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        textSubmit.setOnClickListener {
            // Covers a click before any successful validation: the button is disabled and nothing
            // is sent.
            if (mParamsMap.isEmpty()) {
                textSubmit.isEnabled = false
                return@setOnClickListener
            }
            val newPass = editTextNewPass.text.toString().trim()
            val confirmPass = editTextConfirmNewPass.text.toString().trim()
            // Equality is compared only here, on trimmed text, so "abcd1234 " and "abcd1234" count
            // as equal.
            if (newPass != confirmPass) {
                toast("两次输入的密码不一致")
                return@setOnClickListener
            }
            showLoadingDialog()
            // Replaces the plain value that validate stored with the uppercase hex MD5 of the
            // trimmed password.
            mParamsMap["password"] = StringUtil.md5ToHex(newPass).toUpperCase()
            // Both values come from extras set by whichever screen started this activity.
            mParamsMap["faceToken"] = intent.getStringExtra("faceToken")
            mParamsMap["loginName"] = intent.getStringExtra("username")
            NetWorkUtil.create().postForgotPass(mParamsMap)
                .call({
                    dismissLoadingDialog()
                    // Overwriting the message makes the toast show a fixed success text instead of
                    // the server's text.
                    it.message = "重置密码成功"
                    // Posted before finish so subscribers hear of the reset; the two extra fields
                    // are empty strings.
                    EventBus.getDefault().post(MessageEvent(EventCode.FACE_RESET_PWD_SUCCESS, "", ""))
                    finish()
                    toast(it.message)
                }, {
                    dismissLoadingDialog()
                    toast(it.message)
                })
        }
    }

    private fun initTitle() {
        // The toolbar's own title is blanked so only the centred text view shows the title.
        toolbar.title = ""
        textCenterTitle.text = "重置密码"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    /**
     * 新密码 与 确认新密码 去除首尾空格后均需 8-18 个字符
     */
    private fun validate(): Boolean {
        // For example, "  abcd1234  " trims to 8 characters and passes, while 7 or 19 characters
        // fail.
        val newPass = editTextNewPass.text.toString().trim()
        if (newPass.length < 8 || newPass.length > 18) {
            return false
        }
        val confirmPass = editTextConfirmNewPass.text.toString().trim()
        if (confirmPass.length < 8 || confirmPass.length > 18) {
            return false
        }
        // Side effect: storing the trimmed plain password makes mParamsMap non-empty, which
        // unlocks the submit guard.
        mParamsMap["password"] = newPass
        return true
    }

}
