/*
 * Shows one bound bank card's details from the launching intent and lets the user start rebinding
 * it from a toolbar popup. The flow runs from the popup to the server check `reBindCheck`, then to
 * camera permission, then to face verification, then to `GjtBindCardActivity`. When that screen
 * returns, this one closes. Failure codes from the check are routed to one of two reusable dialogs
 * or to a toast. The card fields are filled once by `getIntentData` before any view or later step
 * reads them.
 */
package com.solrotra.hjtworker.home.card

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.home.GjtBindCardActivity
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.ConstantsActivity
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.FaceSwitchUtil
import com.solrotra.hjtworker.util.LogUtils
import com.solrotra.hjtworker.util.ScanType
import com.solrotra.hjtworker.util.StringUtil
import com.solrotra.hjtworker.widget.PopBindCard
import com.solrotra.hjtworker.widget.dialog.CautionDialog
import com.solrotra.hjtworker.widget.dialog.NormalDialog

import kotlinx.android.synthetic.main.activity_gjt_bind_card_detail.*

import java.util.Date

class GjtBindCardDetailActivity : MyBaseActivity() {
    private var mNormalDialog: NormalDialog? = null
    private var mFactName = ""
    private var mBankName = ""
    private var mBankCode = ""
    private var mBankNo = ""
    /**
     * Epoch milliseconds; stays 0 when the "bindTime" extra is absent, which formats as the epoch
     * instant in the device time zone.
     */
    private var mBindCardTime = 0L
    private var mMorePop: PopBindCard? = null
    override fun setLayoutId(): Int = R.layout.activity_gjt_bind_card_detail

    override fun onInitView(savedInstanceState: Bundle?) {
        // Must run before the text views below are filled, since they read the fields it sets.
        getIntentData()
        initTitle()
        // Mask the first character of the real name
        textFactName.text = "*" + mFactName.substring(1)
        textBankName.text = mBankName
        textCardNum.text = mBankNo
        // For example, 1600000000000 formats as 2020-09-13 20:26:40 on a device set to UTC+8.
        textBindCardTime.text = DateUtil.toString(Date(mBindCardTime), "yyyy-MM-dd HH:mm:ss")

    }

    private fun getIntentData() {
        mFactName = intent.getStringExtra("factName")
        mBankName = intent.getStringExtra("bankName")
        mBankCode = intent.getStringExtra("bankCode")
        mBankNo = intent.getStringExtra("bankNo")
        mBindCardTime = intent.getLongExtra("bindTime", 0)
    }

    private fun initTitle() {
        // Clearing the toolbar title leaves `textCenterTitle` as the only visible title.
        toolbar.title = ""
        textCenterTitle.text = "已绑定银行卡"
        imgRight.setImageDrawable(resources.getDrawable(R.mipmap.gjt_ico_more))
        imgRight.visibility = View.VISIBLE
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
        imgRight.setOnClickListener {
            showMorePop()
        }
    }

    private fun showMorePop() {
        // The popup is built once and reused; its whole content view is the click target, so any
        // tap inside it dismisses it and starts the rebind check.
        if (mMorePop == null) {
            mMorePop = PopBindCard(this)
            mMorePop?.contentView!!.setOnClickListener {
                mMorePop?.dismiss()
                applyReBindCard()
            }
        }
        mMorePop?.showAsDropDown(imgRight)
    }

    private fun applyReBindCard() {
        showLoadingDialog()
        // On success the flow goes straight to the permission step; on failure the loading dialog
        // is dismissed first, then the error code picks the response.
        NetWorkUtil.create().reBindCheck().call({
            dismissLoadingDialog()
            requestPermission()
        }, {
            dismissLoadingDialog()
            // Code 60860 gets a dialog whose positive button continues to the permission step
            // anyway; 60840 gets a caution dialog with only an acknowledge button; any other code
            // is shown as a toast.
            if (it.code == 60860) {
                showNormalDialog(it.message)
            } else if (it.code == 60840) {
                showCautionDialog(it.message)
            } else {
                toast(it.message)
            }
        })
    }

    /**
     * Created lazily; its message is set only on creation, so later failures show the first
     * message again.
     */
    private var mCautionDialog: CautionDialog? = null

    private fun toCheckFaceActvity() {
        // The face screen class comes from `FaceSwitchUtil`. The flow continues only if the result
        // code matches and the returned data carries "faceToken"; otherwise nothing further
        // happens.
        if (Constants.Cont.CHECK_FACE_SERVICE) {
            val extras = Intent()
            extras.putExtra("type", ScanType.TYPE_REBIND_CARD)
            toActivityForResult(
                FaceSwitchUtil.getFaceType(),
                extras,
                StartForResultManager.StartForResultCallback { resultCode, data ->
                    if (ConstantsActivity.Cont.RESULT_FACE_MATCH == resultCode && data != null && data.hasExtra("faceToken")) {
                        val faceToken = data.getStringExtra("faceToken")
                        toRebindCardActivity(faceToken)
                    }
                })
        } else {
            // A fixed non-empty token lets the empty check in `toRebindCardActivity` pass when
            // face checking is switched off.
            toRebindCardActivity("test")
        }

    }

    private fun toRebindCardActivity(faceToken: String?) {
        // Also stops a null token returned by the face screen.
        if (StringUtil.isEmpty(faceToken)) {
            toast("获取token失败，请重试")
            return
        }
        val extras = Intent()
        extras.putExtra("type", 1)
        // The holder name and bank are forwarded, but the card number is not.
        extras.putExtra("factName", mFactName)
        extras.putExtra("bankName", mBankName)
        extras.putExtra("bankCode", mBankCode)
        extras.putExtra("faceToken", faceToken)
        // The callback ignores `resultCode` and `data`, so any return from the bind screen closes
        // this detail screen.
        toActivityForResult(
            GjtBindCardActivity::class.java,
            extras,
            StartForResultManager.StartForResultCallback { resultCode, data ->
                finish()
            })
    }

    private fun showNormalDialog(msg: String?) {
        if (mNormalDialog == null) {
            // Built only once, so its message stays fixed to the first call's `msg`.
            mNormalDialog = NormalDialog.Builder(this).setTitle("存在进行中工资单").setMessage(msg)
                .setNegativeButton("取消换绑",
                    DialogInterface.OnClickListener { di: DialogInterface?, index: Int ->
                        di?.dismiss()
                    })
                .setPositiveButton(
                    "继续换绑",
                    DialogInterface.OnClickListener { di: DialogInterface?, index: Int ->
                        requestPermission()
                        di?.dismiss()
                    }).create()
        }
        mNormalDialog?.show()
    }

    private fun showCautionDialog(msg: String?) {
        if (mCautionDialog == null) {
            mCautionDialog = CautionDialog(this)
            if (mCautionDialog!!.isShowing) {
                mCautionDialog!!.dismiss()
            }
            mCautionDialog!!.setMessage(msg)
            mCautionDialog!!.setButtonText("知道了")
            mCautionDialog!!.setOnClickListener(object : CautionDialog.OnClickListener {
                override fun onClick() {
                    mCautionDialog?.dismiss()
                }
            })
        }
        mCautionDialog?.show()
    }

    private fun requestPermission() {
        // From API 23 on, camera access is requested at runtime with request code 1, and the two
        // overrides below continue the flow; on older versions the flow goes straight to face
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.d("zc", "需要请求权限")
            needPermission(1, Manifest.permission.CAMERA)
        } else {
            LogUtils.d("zc", "不需要请求权限")
            toCheckFaceActvity()
        }
    }

    /**
     * `requestCode` is not checked, so any permission result reaching these overrides drives the
     * face flow or the settings prompt.
     */
    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        toCheckFaceActvity()
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        showDialogForPermission()
    }


    private fun showDialogForPermission() {
       // Unlike the other dialogs, a new instance is built on every failed permission request.
       NormalDialog
            .Builder(this)
            .setMessage("该功能需要获取手机相机的权限才能使用")
            .setNegativeButton("取消",
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    dialog?.dismiss()
                })
            .setPositiveButton("确定",
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    dialog?.dismiss()
                    // Opens this app's system details page so the user can grant the camera
                    // permission by hand.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivityForResult(intent, 10004)
                })
            .create().show()

    }
}
