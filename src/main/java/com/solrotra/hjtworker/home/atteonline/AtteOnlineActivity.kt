/*
 * Runs the attendance sign-in screen: it finds the device location, loads the projects near it,
 * lets the user pick one, checks the user's face, and then sends a sign-in in or out. One location
 * path serves two uses, and mIsReLoad picks which one gets the location that BDLocationUtils posts
 * on the EventBus. When it is true, the location loads the project list; when it is false, it
 * submits the sign-in. Permission request codes 1 (location) and 2 (camera) come back through
 * onPermissionSuccess and onPermissionFail, and a return from a settings page (10004) sets
 * mToOrtherPage so that onStart checks the location again.
 */
package com.solrotra.hjtworker.home.atteonline

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.utils.StartForResultManager
import com.baidu.location.BDLocation
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.GjtProject
import com.solrotra.hjtworker.domain.MessageEvent
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.BDLocationUtils
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.EventCode
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.ImageHandle
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.PermissionUtils
import com.solrotra.hjtworker.util.ScanType
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.dialog.AtteSignSuccessDialog
import com.solrotra.hjtworker.widget.dialog.TipsTowLongButtonDialog

import kotlinx.android.synthetic.main.activity_gjt_atte_online.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AtteOnlineActivity : MyBaseActivity() {
    /**
     * Settings-prompt dialog; showDialogForPermission replaces it on every call.
     */
    private var mLocationDialog: TipsTowLongButtonDialog? = null
    private var mAtteSignSuccessDialog: AtteSignSuccessDialog? = null
    /**
     * Stays empty until a project is chosen, and mobileatteSignIn refuses to send while it is
     * empty.
     */
    private var mProjectId = ""
    /**
     * Set to "in" or "out" by the two buttons before the face check, and sent as the sign-in
     * direction.
     */
    private var mDirection = ""
    /**
     * Chooses where the next GET_LOCATION_CITY event goes: true loads the project list, false
     * submits the sign-in.
     */
    private var mIsReLoad = false
    /**
     * Face image taken from AtteOnlineUtil after a successful face check, used both in the request
     * and in the success dialog.
     */
    private var mSenseFaceBase64 = ""
    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_atte_online
    }

    //region init

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        // Registers before the first location request so that the EventBus result is not missed.
        registerEventBus()
        getLocationPermission(true)
        initClick()
    }

    private fun initClick() {
        // Both buttons start disabled and are enabled only once a project is chosen.
        setBtnEnable()
        layouProject.setOnClickListener {
            // Stays null when exactly one project was auto-selected or no list has loaded yet, so
            // the tap then does nothing.
            mProjectSelector?.show()
        }
        btnIn.setOnClickListener {
            mDirection = "in"
            getCameraPermission()
        }
        btnOut.setOnClickListener {
            mDirection = "out"
            getCameraPermission()
        }
        textReLocation.setOnClickListener {
            getLocationPermission(true)
        }
    }
    //endregion

    //region 人脸识别

    private fun toCheckFaceActivity() {
        val intent = Intent()
        intent.putExtra("type", ScanType.TYPE_ATTE)
        // Opens whichever activity FaceSwitchUtil.getFaceType() returns, passing the attendance
        // scan type.
        toActivityForResult(FaceSwitchUtil.getFaceType(), intent, object : StartForResultManager.StartForResultCallback {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    mSenseFaceBase64 = AtteOnlineUtil.senseFaceBase64
                    // Gets a fresh location with isReLoad false, so the resulting event goes to
                    // mobileatteSignIn and not to the project list.
                    getLocationPermission(false)
                }
            }
        })
    }

    //endregion

    //region 定位相关

    var mToOrtherPage = false
    private fun setBtnEnable(isEnable: Boolean = false) {
        btnIn.isEnabled = isEnable
        btnOut.isEnabled = isEnable
    }

    /**
     * Stored before any asynchronous step, because the EventBus handler reads it only when the
     * location arrives.
     */
    private fun getLocationPermission(isReLoad: Boolean = false) {
        mIsReLoad = isReLoad
        // Below Android M, permissions are granted at install, so location starts right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查定位权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                getLocationCity()
            } else {
                // Request code 1 is matched in onPermissionSuccess and onPermissionFail to resume
                // the location path.
                needPermission(
                    1, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
        } else {
            getLocationCity()
        }
    }

    private fun getCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                toCheckFaceActivity()
            } else {
                // Request code 2 resumes the face check once granted.
                needPermission(
                    2, Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
        } else {
            toCheckFaceActivity()
        }
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        if (requestCode == 1) {
            getLocationCity()
        } else if (requestCode == 2) {
            toCheckFaceActivity()
        }
    }

    private fun getLocationCity() {
        // When this returns false, the user is sent to the location-source settings page
        // (locationType 1) instead.
        if (PermissionUtils.openLocationService()) {
            showLoadingDialog()
            LogUtils.d("开启定位")
            // The result does not come back here; it arrives as a GET_LOCATION_CITY or
            // GET_LOCATION_CITY_FAIL EventBus event.
            BDLocationUtils(this).initLocation().start()
        } else {
            showDialogForPermission(1, "考勤打卡功能需要获取开启手机位置服务才能使用")
        }
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        if (requestCode == 1) {
            // locationType 0 sends the user to this app's details page to grant the denied
            // permission.
            showDialogForPermission(0,"考勤打卡功能需要获取手机定位的权限才能使用")
        } else if (requestCode == 2) {
            toast("考勤打卡需要打开相机和散光灯的权限")
        }
    }

    private fun showDialogForPermission(locationType: Int = 0, msg: String = "考勤打卡功能需要获取手机定位的权限才能使用") {
        // Rebuilt on every call, so its message and the settings page it opens fit this locationType.
        mLocationDialog?.dismiss()
        mLocationDialog = null
        if (mLocationDialog == null) {
            mLocationDialog = TipsTowLongButtonDialog.Builder(this)
                .setTitleVisbility(View.VISIBLE)
                .setTitle("温馨提示")
                .setMessage(msg)
                .setPositiveButton("确认") { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()
                    // Type 0 opens the app-details settings for this package; any other type opens
                    // the system location settings.
                    if (locationType == 0) {
                        val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", packageName, null)
                        // Request code 10004 is caught in onActivityResult to mark that the user
                        // went to a settings page.
                        startActivityForResult(intent, 10004)
                    } else {
                        dismissLoadingDialog()
                        val intent = Intent(ACTION_LOCATION_SOURCE_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivityForResult(intent, 10004)
                    }

                }
                .setNegativeButton("") { dialogInterface: DialogInterface, i: Int -> finish() }
                .create()
        }
        mLocationDialog?.dismiss()
        // Touching outside does not close it, so the user has to pick a button.
        mLocationDialog?.setCanceledOnTouchOutside(false)
        mLocationDialog?.show()
    }

    override fun onStart() {
        super.onStart()
        // After returning from a settings page, runs the whole project-loading path again with
        // reload true, then clears the flag so that later onStart calls skip it.
        if (this.mToOrtherPage) {
            getLocationPermission(true)
            this.mToOrtherPage = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10004) {
            mToOrtherPage = true
        }
    }

    /**
     * Runs on the main thread because both branches change views; priority 100 orders this handler
     * before lower-priority subscribers.
     */
    @Subscribe(priority = 100, sticky = false, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.GET_LOCATION_CITY -> {
                if (mIsReLoad) {
                    // msg.data is cast to BDLocation, and the cast throws if the event carries
                    // anything else.
                    getProjectList(msg.data as BDLocation)
                } else {
                    mobileatteSignIn(msg.data as BDLocation)
                }

            }
            EventCode.GET_LOCATION_CITY_FAIL -> {
                dismissLoadingDialog()
                toast("无法获取当前位置，请检查网络或检查否开启定位服务")
                // Swaps the project row for the out-of-range panel, which shows the failure text.
                layoutNoInRange.visibility = View.VISIBLE
                layouProject.visibility = View.GONE
                textNoInRange.text = "无法获取当前位置，请检查网络或检查否开启定位服务"
            }
        }

    }
    //endregion

    //region 网络请求相关
    private var mProjectSelector: OptionsPickerView<String>? = null
    private fun getProjectList(location: BDLocation) {
        // Disables sign-in while the list reloads, so a previously chosen project cannot be used
        // with the new location.
        setBtnEnable(false)
        textAddress.text = location.addrStr
        if ("gxb" == "xj") {
            textAddress.text = location.addrStr + " (" + location.longitude + ", " + location.latitude + ")"
        }
        val map: MutableMap<String, Any> = HashMap()
        map["lng"] = location.longitude
        map["lat"] = location.latitude
        // The first lambda gets a response whose data is the nearby project list; the second gets
        // an error carrying a code and a message.
        call(NetWorkUtil.create().getLocationProject(map), {
            dismissLoadingDialog()
            layoutNoInRange.visibility = View.GONE
            layouProject.visibility = View.VISIBLE
            showProjectListDialog(it.data)
        }, {
            dismissLoadingDialog()
            layoutNoInRange.visibility = View.VISIBLE
            layouProject.visibility = View.GONE
            when(it.code) {
                // These listed codes show the server message inside the out-of-range panel; any
                // other code only toasts it.
                62000, 62001, 62002, 62003, 62005 -> {
                    textNoInRange.text = it.message
                }
                else -> toast(it.message)
            }
        })
    }

    private fun mobileatteSignIn(location: BDLocation) {
        // Fires when the face check finished before any project was picked; the loading dialog is
        // not shown yet, so nothing needs dismissing.
        if (Checker.isEmpty(mProjectId)) {
            toast("请选择打卡项目")
            return
        }
        showLoadingDialog()
        textAddress.text = location.addrStr
        val map: MutableMap<String, Any> = HashMap()
        map["lng"] = location.longitude
        map["lat"] = location.latitude
        map["projectId"] = mProjectId
        map["direction"] = mDirection
        // The token is read from AtteOnlineUtil, which is also where the face image came from.
        map["token"] = AtteOnlineUtil.token
        map["address"] = location.addrStr
        map["senseFaceBase64"] = mSenseFaceBase64
        call(NetWorkUtil.create().mobileatteSignIn(map), {
            dismissLoadingDialog()
            // The server's sign-in time is formatted as "yyyy-MM-dd HH:mm:ss" for display; it may
            // be null.
            showSuccessDialog(it.data?.signInTime)
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })
    }

    private fun showSuccessDialog(signInTime: String?) {
        // Created once and reused; each call refreshes its image, name, time and type.
        if (mAtteSignSuccessDialog == null) {
            mAtteSignSuccessDialog = AtteSignSuccessDialog(this)
        }
        mAtteSignSuccessDialog?.setImg(ImageHandle.stringToBitmap(mSenseFaceBase64))
        mAtteSignSuccessDialog?.setName(textProjectName.text.toString())
        mAtteSignSuccessDialog?.setTime(DateUtil.formatTimeMillis(signInTime, "yyyy-MM-dd HH:mm:ss"))
        // Defaults to the off-duty label and switches only when mDirection is "in"; for example,
        // "out" keeps "下班打卡".
        mAtteSignSuccessDialog?.type = "下班打卡"
        if ("in" == mDirection) {
            mAtteSignSuccessDialog?.type = "上班打卡"
        }
        mAtteSignSuccessDialog?.show()
    }

    private fun showProjectListDialog(projectList: List<GjtProject>?) {
        // A single project is selected right away without a picker, and the buttons are enabled.
        if (projectList != null && projectList.size == 1) {
            mProjectId = projectList[0].projectId
            textProjectName.text = projectList[0].projectName
            setBtnEnable(true)
            return
        }
        val list: MutableList<String> = ArrayList()
        if (projectList != null)
            for (project in projectList) {
                var projectName = project.projectName
                if (StringUtil.isNotEmpty(projectName)) {
                    // For example, a 20-character name becomes its first 14 characters plus "...",
                    // while a name of exactly 14 characters stays unchanged.
                    if (projectName!!.length > 14) {
                        projectName = projectName.substring(0, 14) + "..."
                    }
                }
                // A null name becomes the text "null" here; the list keeps projectList's order, so
                // picker index equals list index.
                list.add("${projectName}")
            }

        //条件选择器
        mProjectSelector = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
                if (projectList != null && projectList.size > options1) {
                    // options1 indexes projectList directly, which works because the display list
                    // was built in the same order.
                    mProjectId = projectList[options1].projectId
                    textProjectName.text = projectList[options1].projectName
                    setBtnEnable(true)
                    if (mProjectSelector != null) {
                        mProjectSelector?.dismiss()
                    }
                }
            })
            .setLayoutRes(R.layout.layout_select_project_title,
                CustomListener { v ->
                    val btnCancel: TextView = v.findViewById(R.id.btnCancel)
                    val tvTitle: TextView = v.findViewById(R.id.tvTitle)
                    val btnSubmit: TextView = v.findViewById(R.id.btnSubmit)
                    // With Cancel hidden and outside taps disabled, Submit is the only way to
                    // close the picker.
                    btnCancel.visibility = View.INVISIBLE
                    tvTitle.text = "选择考勤工程"
                    btnSubmit.setOnClickListener {
                        if (mProjectSelector != null) {
                            // returnData() passes the current wheel position to the
                            // OnOptionsSelectListener above, which stores the chosen project.
                            mProjectSelector?.returnData()
                        }
                        if (mProjectSelector != null) {
                            mProjectSelector?.dismiss()
                        }
                    }
                })
            .setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
                // Left empty, so scrolling the wheel selects nothing until Submit is pressed.
                override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {

                }
            })
            .setOutSideCancelable(false)
            .build<String>()
        // A single-level picker: only options1 is meaningful in the listeners.
        mProjectSelector?.setPicker(list)
        mProjectSelector?.show()
    }
    //endregion

    //region other

    private fun initTitle() {
        // Clears the toolbar title so that only the centred TextView shows the screen name.
        toolbar.title = ""
        textCenterTitle.text = "考勤打卡"
        setSupportActionBar(toolbar)
        // Sets up the status bar with dark font over the toolbar.
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    //endregion

}
