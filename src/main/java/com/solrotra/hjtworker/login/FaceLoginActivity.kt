/*
 * Collects an ID number and agreement consent, then opens a face-check screen for either login or
 * password reset, depending on the isForgot extra. The login button stays disabled until validate
 * passes. Tapping it asks for camera permission, and only a granted permission, or an SDK below M,
 * reaches toCheckFaceActivity. A refusal shows a dialog that can open this app's settings page,
 * and coming back from there asks again. The screen closes when the face screen returns
 * Constants.Cont.ACTIVITY_RESULT or when a login or reset success event arrives.
 */
package com.solrotra.hjtworker.login

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.EditTextUtil
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.IDCardTextWatcher
import com.solrotra.hjtworker.widget.dialog.NormalDialog
import com.solrotra.hjtworker.widget.webview.PublicWebActivity

import kotlinx.android.synthetic.main.activity_login_face.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FaceLoginActivity : MyBaseActivity() {
    /**
     * Starts true, so the agreement is pre-checked; imgAgree toggles it and validate reads it.
     */
    private var mAgreeStatus = true
    /**
     * Read once from the intent; it sets the button label, the title and the type extra sent to
     * the face screen.
     */
    private var isForgot = false
    private var mActivity: FaceLoginActivity? = null


    override fun onInitView(savedInstanceState: Bundle?) {
        mActivity = this
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        LogUtils.d("open")
        // getIntentData must run before initTitle, because initTitle reads isForgot.
        getIntentData()
        initTitle()
        addListener()
        registerEventBus()
    }

    private fun getIntentData() {
        val lastUsername = intent.getStringExtra("userName")
        isForgot= intent.getBooleanExtra("isForgot",false)
        if (StringUtil.isNotEmpty(lastUsername)) {
            // The watcher is attached later in addListener, so this prefill does not trigger
            // onChange; the initial validate call in addListener accounts for it.
            editTextIdCard.setText(lastUsername)
        }
        if(isForgot){
            buttonLogin.text="刷脸验证"
        }

    }


    private fun initTitle() {


        toolbar.title = ""
        if(isForgot){
            textCenterTitle.text="忘记密码"
        }
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()

    }

    private fun addListener() {
        val idCardTextWatcher = IDCardTextWatcher(editTextIdCard)
        // Computed once here because any prefilled text was set before the watcher existed.
        buttonLogin.isEnabled = validate()
        idCardTextWatcher.setmOnEditTextChangeListener(object : IDCardTextWatcher.OnEditTextChangeListener {
            override fun onChange() {
                val idText = editTextIdCard.text.toString()

                // A masked ID number is cleared as soon as it is edited
                if (StringUtil.isNotEmpty(idText) && idText.contains("*")) {
                    if (idText.length > 14 && idText.length > 17) {

                    } else {
                        editTextIdCard.setText("")
                    }
                }

                // Re-checked after a possible clear, so an emptied field disables the button.
                buttonLogin.isEnabled = validate()
                if (StringUtil.isEmpty(editTextIdCard.text.toString())) {
                    imgClearName.visibility = View.GONE
                } else {
                    imgClearName.visibility = View.VISIBLE
                }
            }
        })
        editTextIdCard.addTextChangedListener(idCardTextWatcher)
        EditTextUtil.disableCopyAndPaste(editTextIdCard)
        buttonLogin.setOnClickListener { requestPermission() }
        imgClearName.setOnClickListener {
            editTextIdCard.setText("")
        }
        imgAgree.setOnClickListener {
            // Each tap flips consent and re-runs validate, so unchecking disables login at once.
            mAgreeStatus = !mAgreeStatus
            if (mAgreeStatus) {
                imgAgree.setImageResource(R.mipmap.gjt_ico_yz_check)
            } else {
                imgAgree.setImageResource(R.mipmap.gjt_ico_yz_uncheck)
            }
            buttonLogin.isEnabled = validate()
        }
        textXY.setOnClickListener {
            PublicWebActivity.toActivity(this,
                "http://h5.example/const-h5-static/GXB/mobile/mobile-agreement.html",
                "桂薪保用户协议",
                false)
        }
    }

    private fun toCheckFaceActivity(){
        var idText = editTextIdCard.text.toString().trim()
        // A masked ID number stands for the stored history user name
        if (StringUtil.isNotEmpty(idText) && idText.contains("*")) {
            // A masked entry is swapped for the stored user name before the length check, so the
            // check applies to the real value.
            idText =
                LoginUtil.getHistoryUserName(this@FaceLoginActivity)!!
        }

        // For example, a 14-character value is rejected with a toast, while 15 or more continues.
        if (idText.length < 15) {
            toast("身份证号码格式不正确")
            return
        }
        // The target class comes from FaceSwitchUtil.faceType; the type extra is 1002 in forgot
        // mode and 1001 for login.
        val intent = Intent(this, FaceSwitchUtil.faceType)
        intent.putExtra("userName", idText)
        if(isForgot){
            intent.putExtra("type", "1002")
        }else{
            intent.putExtra("type", "1001")
        }
        startActivityForResult(intent, ConstantsActivity.Cont.REUQEST_FACE_MATCH)

    }


    /**
     * Passes only when consent is on and the trimmed text is exactly 18 characters; for example,
     * 17 characters or consent off returns false.
     */
    private fun validate(): Boolean {
        if (!mAgreeStatus) {
            return mAgreeStatus
        }
        var idCardText = editTextIdCard.text.toString().trim()
        if (StringUtil.isEmpty(idCardText)) {
            return false
        }

        if (idCardText.length != 18) {
            return false
        }

        return true
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun event(msg: MessageEvent) {
        // Either success code closes this screen; any other code is ignored.
        when (msg.code) {
            EventCode.FACE_CHECK_LOGIN_SUCCESS -> {
                finish()
            }
            EventCode.FACE_RESET_PWD_SUCCESS -> {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ACTIVITY_RESULT closes the screen whatever the request code. Otherwise only 10004, the
        // return from the settings page, retries the permission request, so backing out of the
        // face screen leaves this screen open.
        if (resultCode == Constants.Cont.ACTIVITY_RESULT) {
            finish()
        } else {
            if (requestCode == 10004) {
                requestPermission()
            }
        }
    }

    private fun requestPermission(){
        // Below M, camera permission is granted at install, so the face screen opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.d("zc", "需要请求权限")
            // The outcome arrives through onPermissionSuccess or onPermissionFail; neither checks
            // the request code 1.
            needPermission(1, Manifest.permission.CAMERA)
        } else {
            LogUtils.d("zc", "不需要请求权限")
            toCheckFaceActivity()
        }
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        toCheckFaceActivity()
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        showDialogForPermission()
    }

    private fun showDialogForPermission() {
        NormalDialog.Builder(this)
            .setMessage("该功能需要获取手机相机的权限才能使用")
            .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
            }).setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                // Opens the system details page for this package; its result comes back under
                // 10004 in onActivityResult.
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.data = Uri.fromParts("package", packageName, null)
                startActivityForResult(intent, 10004)
            }).create().show()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_login_face
    }
}
