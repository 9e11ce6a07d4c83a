/*
 * Lets the user change their password. Every edit in any of the three fields reruns validate,
 * which enables or disables the submit button and stores the trimmed values in mParamsMap. Submit
 * then checks that the two new entries match, replaces the stored values with uppercase MD5 hex
 * digests and posts the map through NetWorkUtil. The isFirst extra decides whether the toolbar
 * gets a back arrow and whether the back key is ignored.
 */
package com.solrotra.hjtworker.setting

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.StringUtil
import kotlinx.android.synthetic.main.activity_editpass.*

import java.util.HashMap

class EditPassActivity : MyBaseActivity() {
    /**
     * Filled only by validate and submit, and stays empty until validate first succeeds, which
     * submit uses as its guard. Keys are never removed, so the last accepted values remain even
     * after the fields become invalid again.
     */
    private lateinit var mParamsMap: HashMap<String, String>
    /**
     * True when the screen is opened with isFirst. In that case no back arrow is shown and
     * onKeyDown ignores the back key.
     */
    private var mIsFirst = false
    override fun setLayoutId(): Int {
        return R.layout.activity_editpass
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        addListener()
    }

    private fun addListener() {
        mParamsMap = HashMap()
        // All three watchers run the same validate, so the button reflects the whole form after an
        // edit to any single field.
        editTextOldPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                textSubmit.isEnabled = validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        editTextNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                textSubmit.isEnabled = validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        editTextConfirmNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                textSubmit.isEnabled = validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Checked shows the new password as plain text, and unchecked masks it again. The confirm
        // field's toggle below works the same way.
        checkBoxNewPassEye.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (checkBoxNewPassEye.isChecked) {
                    editTextNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    editTextNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
        })
        checkBoxConfirmPassEye.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (checkBoxConfirmPassEye.isChecked) {
                    editTextConfirmNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    editTextConfirmNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
        })
        textSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Empty only if validate has never returned true.
                if (mParamsMap.isEmpty()) {
                    textSubmit.isEnabled = false
                    return
                }
                val oldPass = editTextOldPass.text.toString().trim()
                val newPass = editTextNewPass.text.toString().trim()
                val newPass2 = editTextConfirmNewPass.text.toString().trim()
                // Compares the trimmed entries, because validate checked only their lengths and
                // not whether they match.
                if (newPass != newPass2) {
                    toast("两次输入的密码不一致")
                    return
                }
                // Overwrites the plain text stored by validate, so the request carries digests
                // instead of the typed passwords.
                mParamsMap.put("oldPassword", StringUtil.md5ToHex(oldPass).toUpperCase())
                mParamsMap.put("newPassword", StringUtil.md5ToHex(newPass).toUpperCase())
                showLoadingDialog()
                NetWorkUtil.create()
                    .postModifyPass(mParamsMap)
                    .call({
                        LogUtils.i(it)
                        dismissLoadingDialog()
                        // Replaces the server's message with a fixed success text before it is
                        // shown.
                        it.message = "修改密码成功"
                        finish()
                        toast(it.message)
                    }, {
                        dismissLoadingDialog()
                        toast(it.message)
                    })
            }
        })
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "修改密码"
        // Read here and used by onKeyDown.
        mIsFirst = intent.getBooleanExtra("isFirst", false)
        // Only when isFirst is false does the toolbar get the back arrow and become the action
        // bar.
        if (!mIsFirst) {
            toolbar.setNavigationIcon(R.mipmap.icon_freeback)
            setSupportActionBar(toolbar)
        }
        getImmersionBar().titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }


    //    私有方法
    private fun validate(): Boolean {
        val oldPass = editTextOldPass.text.toString().trim()
        // Lengths are counted after trimming, so the old password needs 6 to 18 characters. For
        // example, " abcdef " trims to 6 and passes, while "abc12" has 5 and fails. Here `or`
        // evaluates every operand, and isEmpty is already covered by length < 6.
        if (oldPass.isEmpty() or (oldPass.length < 6) or (oldPass.length > 18)) {
            return false
        }
        val newPass = editTextNewPass.text.toString().trim()
        // The new password needs 8 to 18 characters, a stricter minimum than the old one.
        if (newPass.isEmpty() or (newPass.length < 8) or (newPass.length > 18)) {
            return false
        }

        val newPass2 = editTextConfirmNewPass.text.toString().trim()
        if (newPass2.isEmpty() or (newPass2.length < 8) or (newPass2.length > 18)) {
            return false
        }
        // Stores plain text, which submit later replaces with digests.
        mParamsMap.put("oldPassword", oldPass)
        mParamsMap.put("newPassword", newPass)
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When isFirst is set, the back key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsFirst) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
