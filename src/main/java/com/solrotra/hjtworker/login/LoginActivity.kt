/*
 * Runs the login screen: it asks the server whether face login is offered, requests storage and
 * phone-state permissions, pre-fills the last account, checks the account and password, and posts
 * the login request. After a successful login the token is saved and user info is fetched, and
 * only in that callback does the activity finish with RESULT_OK and open MainActivity, unless a
 * "from" extra was given. The click handler and validate() both write into mParamsMap, and the
 * click handler rewrites loginName and password before each request. A sticky EventBus subscriber
 * closes the screen the same way after a face-check login and shows update dialogs, while onResume
 * and network changes start update checks.
 */
package com.solrotra.hjtworker.login

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtworker.MainActivity
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.thface.FaceCheckInitCall
import com.solrotra.hjtworker.thface.FaceCheckSdk
import com.solrotra.hjtworker.update.UpdateUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.EditTextUtil
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.SharedPreXML
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.IDCardTextWatcher
import com.solrotra.hjtworker.widget.dialog.NormalDialog
import com.solrotra.hjtworker.widget.webview.PublicWebActivity
import com.sensetime.liveness.silent.util.SilentLivenessUtil

import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : MyBaseActivity() {
    /**
     * Set by checkFirstLaunch: true when the stored version name differs from the installed one,
     * or when the lookup throws.
     */
    private var isFirstLaunch: Boolean = false
    /**
     * Request body for postLogin; it is created in addListener, so nothing may read it before
     * onInitView has run.
     */
    lateinit var mParamsMap: HashMap<String, String>
    /**
     * Time of the last back press that showed the exit toast; it starts at creation time, so a
     * back press within 2 seconds of opening closes the screen at once.
     */
    private var mFirstTime: Long = System.currentTimeMillis()
    /**
     * Formatted history account shown in the account field; while the field still equals it, the
     * click sends the raw stored name, and an edit that makes them differ clears both.
     */
    var mUserNameStore: String = ""
    /**
     * Agreement toggle; it starts accepted, and validate() keeps the login button disabled while
     * it is false.
     */
    private var mAgreeStatus = true
    /**
     * Value of the "from" extra; when it is empty, a successful login also starts MainActivity
     * after finishing.
     */
    var mFrom = ""


    override fun setLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        mFrom = if (intent.hasExtra("from")) {
            intent.getStringExtra("from")
        } else {
            ""
        }
        LogUtils.d("open")
        initTitle()
        addListener()
        checkFaceService()
        FaceSwitchUtil.getFaceSwitch()
        registerEventBus()
        initChangeUrl()
    }

    /**
     * 隐藏更换URL按钮
     */
    private fun initChangeUrl() {
        findViewById<TextView>(R.id.btnChangeUrl).visibility = View.GONE
    }

    /**
     * 检查人脸服务
     */
    private fun checkFaceService() {
        showLoadingDialog()
        // Only data == true shows the face-login row and sets the global CHECK_FACE_SERVICE; false
        // or null hide it, and a failed request only clears the flag without changing the row's
        // visibility.
        NetWorkUtil.create().getFaceState().call({
            dismissLoadingDialog()
            if (it.data == true) {
                findViewById<LinearLayout>(R.id.layoutFace).visibility = View.VISIBLE
                Constants.Cont.CHECK_FACE_SERVICE = true
            } else {
                findViewById<LinearLayout>(R.id.layoutFace).visibility = View.GONE
                Constants.Cont.CHECK_FACE_SERVICE = false
            }
        }, {
            dismissLoadingDialog()
            Constants.Cont.CHECK_FACE_SERVICE = false
        })
    }

    override fun onStart() {
        super.onStart()
        requestPermission()
        // Pre-fills the field only when it is empty, so text already typed survives a return to
        // this screen; a stored name of 11 characters is formatted as a phone number, and any
        // other length as an ID card number.
        LoginUtil.getHistoryUserName(this)?.apply {
            if (StringUtil.isNotEmpty(this))
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.editTextIdCard).text.toString())) {
                    mUserNameStore = if (length == 11) {
                        StringUtil.phoneFormat(this)
                    } else {
                        StringUtil.idcardFormat(this)
                    }
                    findViewById<EditText>(R.id.editTextIdCard).setText(mUserNameStore)
                }
        }
    }

    /**
     * 检查第一次启动
     */
    private fun checkFirstLaunch() {
        try {
            initThFaceSdk()
            // The last run version name is stored under the package name as key; any mismatch
            // marks a first launch and records the current version, so the next run compares
            // equal.
            val lastRunVersion = SharedPreXML(this).getString(packageName, "")
            if (packageManager.getPackageInfo(
                    packageName,
                    0
                ).versionName == lastRunVersion
            ) {
                // 版本号相同 不是第一次启动
                isFirstLaunch = false
            } else {
                // first launch
                SharedPreXML(this).setString(
                    packageName,
                    packageManager.getPackageInfo(packageName, 0)
                        .versionName
                )
                isFirstLaunch = true
            }

        } catch (e: Exception) {
            // Any failure, such as the package lookup throwing, is treated as a first launch.
            isFirstLaunch = true
        }
    }

    /**
     * 初始化人脸检测SDK
     */
    private fun initThFaceSdk() {
        FaceCheckSdk.getInstance().initSDK(this, object : FaceCheckInitCall {
            override fun backInit(success: Boolean) {
            }
        })
    }

    /**
     * 请求权限
     */
    private fun requestPermission() {
        // From API 23 the permissions are requested at runtime with request code 1, and the flow
        // continues in onPermissionSuccess or onPermissionFail; older versions go straight to the
        // first-launch check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.d("zc", "需要请求权限")
            needPermission(
                1, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            )
        } else {
            LogUtils.d("zc", "不需要请求权限")
            checkFirstLaunch()
        }
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        // Granted permissions lead to the same first-launch check that pre-M devices run directly.
        checkFirstLaunch()

    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        showDialogForPermission()
    }

    private fun showDialogForPermission() {
        // The user cannot skip denial: cancel finishes the activity, and the positive button opens
        // this app's system settings page with request code 10004.
        NormalDialog.Builder(this)
            .setMessage("该应用需要读取手机信息的权限才能使用")
            .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
                finish()
            })
            .setPositiveButton("去授权", DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
                startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                }, 10004)
            })
            .create()
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Coming back from the settings page runs the permission request again, so the dialog
            // returns until access is granted; other request codes are ignored.
            10004 -> requestPermission()
            else -> return
        }
    }


    private fun initTitle() {
        // Clears the toolbar title and sets dark status-bar icons over the toolbar; swipe-back is
        // turned off, so this screen is left only through onKeyUp or a login.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar)).keyboardEnable(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
        setSwipeBackEnable(false)

    }

    /**
     * 添加监听
     */
    private fun addListener() {
        // Created before any listener is attached; validate() and the login click both write into
        // this same map.
        mParamsMap = HashMap()
        /**
         * 登录点击监听
         */
        findViewById<TextView>(R.id.buttonLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Account and password are read again on every click, which overwrites whatever
                // validate() stored.
                mParamsMap["password"] = findViewById<EditText>(R.id.editTextPasswd).text.toString().trim()
                findViewById<EditText>(R.id.editTextIdCard).text.toString().trim().apply {
                    // While the field still shows the formatted history name, the unformatted
                    // stored name is sent, so the formatted text never reaches the server.
                    if ((StringUtil.isEmpty(this).not() && this == mUserNameStore)) {
                        mParamsMap["loginName"] =
                            LoginUtil.getHistoryUserName(this@LoginActivity)!!
                    } else {
                        mParamsMap["loginName"] = this
                    }

                }
                if (mParamsMap.isEmpty()) {
                    findViewById<TextView>(R.id.buttonLogin).isEnabled = false
                } else {
                    val stIdCard = mParamsMap["loginName"]
                    // Accepts an account of exactly 11 characters or of 15 or more. For example,
                    // length 11 passes, length 12 fails both the <= 11 and >= 15 tests, and length
                    // 18 passes.
                    if (!StringUtil.isEmpty(stIdCard) && (stIdCard!!.length >= 11) && (stIdCard.length <= 11 || stIdCard.length >= 15)) {
                        val stPasswd = mParamsMap["password"]
                        // The password must have 6 to 16 characters; it replaces the plain text in
                        // the map as an upper-case MD5 hex digest and is sent with type "1".
                        if (!StringUtil.isEmpty(stPasswd) && stPasswd!!.length in 6..16) {
                            mParamsMap["password"] = StringUtil.md5ToHex(stPasswd)
                                .toUpperCase(Locale.getDefault())
                            mParamsMap["type"] = "1"
                            showLoadingDialog()
                            // Logs the request with the password entry filtered out.
                            LogUtils.i(mParamsMap.filterKeys { key -> key != "password" })
                            // On success the raw account is saved as history and the response data
                            // as the token, and then getUserInfo runs; its callback finishes with
                            // RESULT_OK and opens MainActivity only when mFrom is empty.
                            NetWorkUtil.create().postLogin(mParamsMap).call({
                                dismissLoadingDialog()

                                LoginUtil.saveHistoryUserName(
                                    this@LoginActivity,
                                    mParamsMap["loginName"]!!
                                )
                                LoginUtil.saveToken(
                                    token = it.data.toString()
                                )
                                getUserInfo {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                    if (Checker.isEmpty(mFrom)) {
                                        toActivity(MainActivity::class.java)
                                    }
                                }
                            }, {
                                dismissLoadingDialog()
                                // On failure the loading dialog closes and the server's error
                                // message is shown; the screen stays open.
                                toast(it.message)
                            })

                        } else {
                            toast("请输入6~16位密码")
                        }
                    }else{
                        toast("账号格式不正确")
                    }
                }
            }
        })

        // The watcher wraps the account field; its onChange callback below handles the history
        // name and the clear icon.
        val idCardTextWatcher = IDCardTextWatcher(findViewById(R.id.editTextIdCard))
        idCardTextWatcher.setmOnEditTextChangeListener(object :
            IDCardTextWatcher.OnEditTextChangeListener {
            override fun onChange() {
                // Any edit that makes the text differ from the pre-filled history name wipes the
                // whole field, so a stored name is never partly edited; the store is cleared
                // first, so later edits skip this branch.
                if (!StringUtil.isEmpty(mUserNameStore)) {
                    if (mUserNameStore != findViewById<EditText>(R.id.editTextIdCard).text.toString()) {
                        mUserNameStore = ""
                        findViewById<EditText>(R.id.editTextIdCard).setText("")
                    }
                }
                // The clear icon is visible only while the account field has text.
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.editTextIdCard).text.toString())) {
                    findViewById<ImageView>(R.id.imgClearName).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.imgClearName).visibility = View.VISIBLE
                }
            }
        })
        findViewById<EditText>(R.id.editTextIdCard).addTextChangedListener(idCardTextWatcher)


        EditTextUtil.disableCopyAndPaste(findViewById<EditText>(R.id.editTextIdCard))

        findViewById<EditText>(R.id.editTextPasswd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only password edits run validate() here, so the button state follows account
                // edits only after the password or the agreement changes.
                findViewById<TextView>(R.id.buttonLogin).isEnabled = validate()
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.editTextPasswd).text.toString())) {
                    findViewById<ImageView>(R.id.imgClear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.imgClear).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<CheckBox>(R.id.checkBoxEye).setOnClickListener {

            // Checked shows the password as plain text; unchecked masks it again.
            if (findViewById<CheckBox>(R.id.checkBoxEye).isChecked) {
                findViewById<EditText>(R.id.editTextPasswd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.editTextPasswd).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }

        // Both clear icons empty their field and put focus back into it.
        findViewById<ImageView>(R.id.imgClearName).setOnClickListener {
            findViewById<EditText>(R.id.editTextIdCard).setText("")
            findViewById<EditText>(R.id.editTextIdCard).requestFocus()
        }
        findViewById<ImageView>(R.id.imgClear).setOnClickListener {
            findViewById<EditText>(R.id.editTextPasswd).setText("")
            findViewById<EditText>(R.id.editTextPasswd).requestFocus()

        }

        findViewById<TextView>(R.id.textViewFace).setOnClickListener {
            val intent = Intent()
            // For example, an 11-digit phone number is passed as an empty userName, while an
            // 18-character ID is passed trimmed as typed.
            val userName = findViewById<EditText>(R.id.editTextIdCard).text.toString().trim()
            // 少于15位的账号不带入
            intent.putExtra(
                "userName", if (StringUtil.isNotEmpty(userName) && userName.length < 15) {
                    ""
                } else {
                    userName
                }
            )
            toActivity(FaceLoginActivity::class.java, intent)
        }
        findViewById<TextView>(R.id.textViewForgot).setOnClickListener {
            val intent = Intent()
            val userName = findViewById<EditText>(R.id.editTextIdCard).text.toString().trim()
            // Same account rule as the face-login link, plus the isForgot flag for
            // FaceLoginActivity.
            intent.putExtra(
                "userName", if (StringUtil.isNotEmpty(userName) && userName.length < 15) {
                    ""
                } else {
                    userName
                }
            )
            intent.putExtra("isForgot", true)
            toActivity(FaceLoginActivity::class.java, intent)

        }
        findViewById<ImageView>(R.id.imgAgree).setOnClickListener {
            // Toggles the agreement and swaps the icon; unchecking disables the login button
            // through validate().
            mAgreeStatus = !mAgreeStatus
            if (mAgreeStatus) {
                findViewById<ImageView>(R.id.imgAgree).setImageResource(R.mipmap.gjt_ico_yz_check)
            } else {
                findViewById<ImageView>(R.id.imgAgree).setImageResource(R.mipmap.gjt_ico_yz_uncheck)
            }

            findViewById<TextView>(R.id.buttonLogin).isEnabled = validate()
        }
        findViewById<TextView>(R.id.textXY).setOnClickListener {
            // Opens the user agreement page in PublicWebActivity.
            PublicWebActivity.toActivity(
                this,
                "http://h5.example/const-h5-static/GXB/mobile/mobile-agreement.html",
                "桂薪保用户协议",
                false
            )
        }
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(callback: (() -> Unit)?) {
        // Called after the token is saved; on success it stores the user and runs the callback,
        // and on failure it only shows a toast, so the screen stays open with the token already
        // saved.
        NetWorkUtil.create().getUserInfo()
            .call({
                dismissLoadingDialog()
                LoginUtil.saveUserInfo(
                    user = it.data
                )
                callback?.invoke()
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    /**
     * 验证输入
     * @return Boolean
     */
    private fun validate(): Boolean {
        // Enables login only when the agreement is accepted, the account is not blank and the
        // trimmed password has at least 6 characters; the 16-character limit and the account
        // format are checked only on click.
        if (!mAgreeStatus) {
            return false
        }
        if (StringUtil.isEmpty(findViewById<EditText>(R.id.editTextIdCard).text.toString().trim())) {
            return false
        }
        val pwd: String = findViewById<EditText>(R.id.editTextPasswd).text.toString().trim()
        return if (!StringUtil.isEmpty(pwd) && pwd.length >= 6) {
            // As a side effect, a passing check stores the trimmed, unhashed inputs in mParamsMap;
            // the click handler overwrites them before sending.
            mParamsMap["password"] =
                findViewById<EditText>(R.id.editTextPasswd).text.toString().trim()
            mParamsMap["loginName"] =
                findViewById<EditText>(R.id.editTextIdCard).text.toString().trim()
            true
        } else {
            false
        }
    }

    /**
     * Sticky with priority 100, so a face-login success posted before this screen registered is
     * still delivered; that case closes the screen the same way a password login does.
     */
    @Subscribe(priority = 100, sticky = true, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.FACE_CHECK_LOGIN_SUCCESS -> {
                setResult(Activity.RESULT_OK)
                finish()
                if (Checker.isEmpty(mFrom)) {
                    toActivity(MainActivity::class.java)
                }
            }
            EventCode.UPDATE_APP -> {
                LogUtils.d("update ->", "收到更新 -> 3")
                // The update dialog is skipped once the activity is finishing.
                if (!isFinishing) {
                    LogUtils.e("更新", "登录显示")
                    UpdateUtil.showUpdateDialog(this)
                }
            }
        }
    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Only BACK key-up is handled. If more than 2000 ms have passed since mFirstTime, a toast
        // shows and the event is consumed; otherwise the screen finishes with RESULT_CANCELED. For
        // example, presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms show the toast
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
            val secondTime = System.currentTimeMillis()//再次点击返回键的时间
            if (secondTime - mFirstTime > 2000) {
                toast("再按一次退出程序")
                mFirstTime = secondTime //更新firstTime
                return true
            } else {
                //两次按键小于2秒时，退出应用
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.e("更新", "登录检查更新")
        // Checks for updates each time the screen resumes.
        UpdateUtil.checkUpdate(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the SilentLivenessUtil singleton when the screen is destroyed.
        SilentLivenessUtil.getInstance().release()
    }

    override fun onNetworkStatusChange(networkInfo: NetworkInfo?) {
        super.onNetworkStatusChange(networkInfo)
        // A change in network status starts another update check.
        UpdateUtil.checkUpdate(this)

    }
}
