/*
 * Runs a screen for binding a bank card, or rebinding one, for the logged-in user. onInitView
 * reads the intent's mode, builds the views, and starts loading the bank list and work city; the
 * card number is typed in or read from a camera photo through Baidu OCR. The commit button stays
 * disabled until validate passes, then a confirm dialog leads to checkBankCardStatus, an optional
 * warning dialog, and bind, which sends either bindCard or reBindCard and finishes with RESULT_OK
 * on success. mType, mBankInfoList and mSelectBank are shared by these steps, and OCR failures are
 * counted in preferences to limit scanning per day.
 */
package com.solrotra.hjtworker.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.BankCardParams
import com.baidu.ocr.sdk.model.BankCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.base.MyBaseActivity
import com.solrotra.hjtworker.domain.BankInfo
import com.solrotra.hjtworker.extension.call
import com.solrotra.hjtworker.network.NetWorkUtil
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.DateUtil
import com.solrotra.hjtworker.util.FileUtil
import com.solrotra.hjtworker.util.FlavorUtil
import com.solrotra.hjtworker.util.LoginUtil
import com.solrotra.hjtworker.util.SharedPreXML
import com.solrotra.hjtworker.widget.dialog.NormalDialog
import com.solrotra.hjtworker.widget.webview.PublicWebActivity

import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class GjtBindCardActivity : MyBaseActivity() {

    /**
     * Mode values compared with the "type" intent extra read in getIntentData; bind mode is also
     * the default when the extra is absent.
     */
    private var TYPE_BIND_CARD = 0
    private val TYPE_RE_BIND_CARD = 1

    private var mBankSelector: OptionsPickerView<String>? = null
    private var mParamsMap: HashMap<String, String>? = null
    /**
     * Empty until fetchData succeeds; the picker, the OCR bank lookup and setSelectedBank all read
     * from this list.
     */
    var mBankInfoList: List<BankInfo> = arrayListOf()
    private var mType: Int = 0
    private var mSelectBank: BankInfo? = null
    private var mActivity: Context? = null
    /**
     * Set when the OCR token request succeeds and cleared when it fails.
     */
    private var mAccessToken: AccessToken? = null
    /**
     * Directory under the app's files dir that holds captured card photos; onDestroy deletes it
     * along with its contents.
     */
    private var mOcrFile: File? = null
    private var mFaceToken = ""
    private var mFactName = ""
    private var mBankName = ""
    private var mBankCode = ""

    override fun setLayoutId(): Int {
        // Each access to ivScanCard in this class is guarded by this same check, so the scan icon
        // is only wired in the OCR layout.
        return if (FlavorUtil.checkOcr()) {
            R.layout.activity_gjt_bind_card_ocr
        } else {
            R.layout.activity_gjt_bind_card
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        mActivity = this
        // Created before any other step because toCameraActivity writes its photo files into this
        // directory.
        mOcrFile = File("${application.filesDir.absolutePath}/ocrBankCard").apply {
            mkdir()
        }
        // Must run before initUI, which branches on mType and shows mBankName in rebind mode.
        getIntentData()
        initTitle()
        initUI()
        if (FlavorUtil.checkOcr()) {
            initAccessTokenWithAkSk()
        }
        initOnClick()
        fetchData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the directory and the card photos taken while the screen was open.
        FileUtil.deleteDirWithFile(mOcrFile)
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        // Any denied permission leads to this dialog; declining there closes the screen.
        showDialogForPermission()
    }

    private fun showDialogForPermission() {
        NormalDialog.Builder(this)
                .setMessage("绑定银行卡功能需要读取手机信息的权限才能使用")
                .setNegativeButton("取消") { dialog, _ ->
                    dialog?.dismiss()
                    finish()
                }.setPositiveButton("去授权") { dialog, _ ->
                    dialog?.dismiss()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    // Opens the system details page for this app so the user can grant the
                    // permission by hand.
                    startActivityForResult(intent, 10004)
                }.create().show()
    }

    private fun initUI() {
        findViewById<TextView>(R.id.textViewFactName).text = LoginUtil.getUserInfo()?.name
        when (mType) {
            TYPE_BIND_CARD -> {
                // Only bind mode gets a picker; a confirmed choice is stored through
                // setSelectedBank using the chosen row index.
                mBankSelector = OptionsPickerBuilder(this, OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View? ->
                    if (Checker.isNotEmpty(mBankInfoList)) {
                        setSelectedBank(options1)
                    }
                }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1: Int, options2: Int, options3: Int ->
                }).setSubmitText("确定")
                        .setCancelText("取消")
                        .setTitleText("银行选择")
                        .build()
                // mBankInfoList is usually still empty here, because fetchData runs after initUI;
                // the click handler on textViewBankName rebuilds these entries before each show.
                var bankNamelist: ArrayList<String> = arrayListOf()
                for (bankInfo in mBankInfoList) {
                    bankNamelist.add(bankInfo.bankName)
                }
                mBankSelector!!.setPicker(bankNamelist)
            }
            // Rebind keeps the bank from the intent, so city and bank selection are hidden and
            // only the fixed bank name and tips are shown.
            TYPE_RE_BIND_CARD -> {
                findViewById<LinearLayout>(R.id.layoutCity).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutSelectBank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutBankName).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textTips).visibility = View.VISIBLE

                findViewById<TextView>(R.id.textBankName).text = mBankName
                findViewById<TextView>(R.id.textCenterTitle).text = "重新绑定银行卡"
                findViewById<TextView>(R.id.textTips).text = "提示：\n1.仅支持绑定原开卡银行发放的桂薪保银行卡；\n2.绑卡成功后新建的工资单将向新卡发放工资，此前创建的工资单仍向原卡发放工资。\n"
                if (FlavorUtil.checkOcr()) {
                    findViewById<ImageView>(R.id.ivScanCard).visibility = View.GONE
                }
            }
        }
    }

    /**
     * An index outside 0 until the list size, such as the -1 from a failed lookup, clears the
     * selection and restores the placeholder label. In both cases the commit button is
     * re-evaluated, although validate itself does not look at the selected bank.
     */
    fun setSelectedBank(index: Int) {
        if (index >= 0 && index < mBankInfoList.size) {
            mSelectBank = mBankInfoList[index]
            findViewById<TextView>(R.id.textViewBankName).text = mSelectBank!!.bankName
            findViewById<TextView>(R.id.btnCommit).isEnabled = validate()
        } else {
            mSelectBank = null
            findViewById<TextView>(R.id.textViewBankName).text = "请选择所属银行"
            findViewById<TextView>(R.id.btnCommit).isEnabled = validate()
        }
    }

    private fun initAccessTokenWithAkSk() {
        val ak = resources.getString(R.string.baidu_ocr_ak)
        val sk = resources.getString(R.string.baidu_ocr_sk)
        // Asynchronous; a scan started before this returns does not wait for it.
        OCR.getInstance(this).initAccessTokenWithAkSk(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken?) {
                result?.let {
                    mAccessToken = it
                    println("onResult -> access token received")
                }
            }

            override fun onError(error: OCRError?) {
                println("onError -> $error")
                mAccessToken = null
            }
        }, applicationContext, ak, sk)
    }

    /**
     * If this request fails, its message is shown, mBankInfoList stays empty and the bank picker
     * shows no entries.
     */
    private fun fetchData() {
        call(
                NetWorkUtil.create().fetchBindCardParams(),
                onNext = { entity ->
                    entity.data?.let { bindCardParam ->
                        mBankInfoList = bindCardParam.bankList
                        findViewById<TextView>(R.id.textViewWorkCity).text = bindCardParam.projectCity
                    }
                },
                onError = {
                    toast(it.message)
                }
        )
    }

    /**
     * The callback fires only on success and may get null when the response has no data; on error
     * only a toast is shown and the callback never runs.
     */
    fun getBankInfo(bankNo: String, callback: (bankInfo: BankInfo?) -> Unit) {
        call(
                NetWorkUtil.create().getByBankNo(bankNo),
                onNext = { entity ->
                    callback.invoke(entity.data)
                },
                onError = {
                    toast(it.message)
                }
        )
    }

    private fun getIntentData() {
        // In rebind mode the bank name, bank code and face token extras are read here and used
        // later by initUI, checkBankCardStatus and reBindCard.
        mType = intent.getIntExtra("type", TYPE_BIND_CARD)
        mFactName = if (intent.hasExtra("factName")) intent.getStringExtra("factName") else ""
        when (mType) {
            TYPE_BIND_CARD -> {
            }
            TYPE_RE_BIND_CARD -> {
                mBankName = intent.getStringExtra("bankName")
                mBankCode = intent.getStringExtra("bankCode")
                mFaceToken = intent.getStringExtra("faceToken")
            }
        }
    }

    private fun initOnClick() {
        mParamsMap = hashMapOf()
        findViewById<TextView>(R.id.textViewBankName).setOnClickListener {
            // Hides the keyboard opened by the card number field so it does not cover the picker.
            val imm = mActivity!!.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etCardNo).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            // Rebuilt on every click so the picker shows whatever fetchData has loaded by now.
            var bankNamelist: ArrayList<String> = arrayListOf()
            for (bankInfo in mBankInfoList) {
                bankNamelist.add(bankInfo.bankName)
            }
            mBankSelector!!.setPicker(bankNamelist)
            mBankSelector!!.show()
        }
        findViewById<EditText>(R.id.etCardNo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Re-checks the length rule after every edit, including text set by OCR.
                findViewById<TextView>(R.id.btnCommit).isEnabled = validate()
            }
        })
        findViewById<CheckBox>(R.id.chkAgree).setOnClickListener {
            findViewById<TextView>(R.id.btnCommit).isEnabled = validate()
        }
        findViewById<TextView>(R.id.btnCommit).setOnClickListener {
            // Opens a confirmation step; the real request starts only from its positive button.
            showNormalDialog("请确认即将绑定的银行卡信息")
        }
        findViewById<TextView>(R.id.textProvision).setOnClickListener {
            PublicWebActivity.toActivity(this
                    , "http://agreement.example/bank/agreement.html"
                    , "银行卡绑定协议", false
            )
        }
        if (FlavorUtil.checkOcr()) {
            findViewById<ImageView>(R.id.ivScanCard).setOnClickListener {
                // Five recorded failures on the same day for the same user block further scans;
                // the count resets when the date key changes.
                if (readOcrErrorCount() >= 5) {
                    toast("您多次操作失败，请尝试手动输入银行卡号")
                    return@setOnClickListener
                }
                // Only a permission result of 1 continues to the camera; any other value does
                // nothing here.
                requestCamera { permissionResult ->
                    if (permissionResult == 1) {
                        toCameraActivity { result ->
                            if (result != null) {
                                // Spaces in the recognized number are removed before it is filled
                                // in and looked up.
                                val bankCardNumber = result.bankCardNumber.replace(" ", "")
                                if (Checker.isNotEmpty(bankCardNumber)) {
                                    findViewById<EditText>(R.id.etCardNo).setText(bankCardNumber)
                                    getBankInfo(bankCardNumber) { bankInfo: BankInfo? ->
                                        if (bankInfo != null) {
                                            // The card's bank must also appear in mBankInfoList,
                                            // the banks loaded for the user's work city; no match
                                            // gives -1, which clears the selection and shows a
                                            // notice.
                                            val index = mBankInfoList.indexOfFirst { it.bankCode == bankInfo.bankCode }
                                            setSelectedBank(index)
                                            if (index < 0) {
                                                toast("您当前就职的项目城市不在该银行的发薪范围，请尝试更换其他银行卡！")
                                            }
                                        } else {
                                            toast("您当前就职的项目城市不在该银行的发薪范围，请尝试更换其他银行卡！")
                                        }
                                    }
                                } else {
                                    // A result with no card number counts as a failure and raises
                                    // the day's count by one, just as a null result does below.
                                    setSelectedBank(-1)
                                    toast("系统暂时无法识别出银行卡号，请尝试手动输入银行卡号")
                                    updateOcrErrorCount(readOcrErrorCount() + 1)
                                }
                            } else {
                                setSelectedBank(-1)
                                toast("系统暂时无法识别出银行卡号，请尝试手动输入银行卡号")
                                updateOcrErrorCount(readOcrErrorCount() + 1)
                            }
                        }
                    }
                }
            }
        }
    }

    // OCR failures are counted per user and per day
    fun readOcrErrorCount(): Int {
        // The key uses the ID number, or the phone when the ID number is empty, plus today's date
        // as yyyyMMdd, so a new day starts again from the default 0.
        val idNum = LoginUtil.USER_INFO?.idNum ?: ""
        val userId = if (Checker.isEmpty(idNum)) LoginUtil.USER_INFO?.phone ?: "" else idNum
        val today = DateUtil.toString(Date(), "yyyyMMdd")
        return SharedPreXML(this).getInt("OCR_ERROR_${today}_$userId", 0)
    }

    fun updateOcrErrorCount(count: Int) {
        val idNum = LoginUtil.USER_INFO?.idNum ?: ""
        val userId = if (Checker.isEmpty(idNum)) LoginUtil.USER_INFO?.phone ?: "" else idNum
        val today = DateUtil.toString(Date(), "yyyyMMdd")
        // Must build the same key as readOcrErrorCount, or the count read back would not match the
        // count written.
        SharedPreXML(this).setInt("OCR_ERROR_${today}_$userId", count)
    }

    fun toCameraActivity(callback: (BankCardResult?) -> Unit) {
        val intent = Intent()
        // The millisecond suffix gives each capture its own file in mOcrFile.
        val bankCardPath = File(mOcrFile, "card${System.currentTimeMillis()}.jpg").absolutePath
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, bankCardPath)
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_BANK_CARD)
        toActivityForResult(this, CameraActivity::class.java, intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                recBankCard(bankCardPath, callback)
            }
        }
    }

    private fun recBankCard(filePath: String, callback: (BankCardResult?) -> Unit) {
        val bankCardParams = BankCardParams()
        bankCardParams.imageFile = File(filePath)
        OCR.getInstance(this).recognizeBankCard(bankCardParams, object : OnResultListener<BankCardResult?> {
            // An error is reported as null, so the caller treats errors and empty results as the
            // same failure.
            override fun onError(error: OCRError?) {
                callback.invoke(null)
            }

            override fun onResult(result: BankCardResult?) {
                callback.invoke(result)
            }
        })
    }

    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = "绑定银行卡"
        // The toolbar title is blanked before this, so only textCenterTitle shows; initUI changes
        // that text later in rebind mode.
        setSupportActionBar(findViewById(R.id.toolbar))
        immersionBar
                .titleBar(findViewById<Toolbar>(R.id.toolbar))
                .statusBarDarkFont(true, 0.2f)
                .init()
    }

    private fun showNormalDialog(msg: String) {
        NormalDialog.Builder(this)
                .setMessage(msg)
                .setNegativeButton("取消") { dialog, _ ->
                    dialog?.dismiss()
                }.setPositiveButton("确定") { dialog, _ ->
                    dialog?.dismiss()
                    checkBankCardStatus()
                }.create().show()
    }

    private fun checkBankCardStatus() {

        // Bind mode needs a chosen bank here because validate does not check it; rebind uses
        // mBankCode from the intent.
        if (mType == TYPE_BIND_CARD && mSelectBank == null) {
            toast("请选择所属银行")
            return
        }
        val bankCode = if (mType == TYPE_BIND_CARD) mSelectBank!!.bankCode else mBankCode
        val paramsMap = hashMapOf<String, String>().apply {
            put("bankCode", bankCode)
            // Inner spaces are kept; only leading and trailing whitespace is trimmed.
            put("bankNo", findViewById<EditText>(R.id.etCardNo).text.toString().trim())
        }
        call(
                NetWorkUtil.create().fetchCardStatus(paramsMap),
                onNext = { entity ->
                    dismissLoadingDialog()
                    entity.data?.let { status ->
                        when {
                            // A cardStatus of "01" is checked first, so its dialog wins even when
                            // cardType is also not "1"; both dialogs let the user go on to bind.
                            status.cardStatus == "01" -> {
                                NormalDialog.Builder(this)
                                        .setMessage(status.cardText)
                                        .setNegativeButton("我知道了") { dialog, _ ->
                                            dialog?.dismiss()
                                        }.setPositiveButton("仍要绑卡") { dialog, _ ->
                                            dialog?.dismiss()
                                            bind()
                                        }.create().show()
                            }
                            status.cardType != "1" -> {
                                NormalDialog.Builder(this)
                                        .setMessage(status.cardText)
                                        .setNegativeButton("取消绑卡") { dialog, _ ->
                                            dialog?.dismiss()
                                        }.setPositiveButton("仍要绑卡") { dialog, _ ->
                                            dialog?.dismiss()
                                            bind()
                                        }.create().show()
                            }
                            else -> {
                                // Any other status skips the warning and binds right away.
                                bind()
                            }
                        }
                    } ?: run {
                        // A success response with no data only shows a toast and binds nothing.
                        toast("检测卡状态失败")
                    }
                },
                onError = {
                    dismissLoadingDialog()
                    toast(it.message)
                }
        )
    }

    /**
     * Picks the request by mode; it is reached only from checkBankCardStatus, either directly or
     * from a dialog's positive button.
     */
    fun bind() {
        if (mType == TYPE_BIND_CARD) {
            bindCard()
        } else {
            reBindCard()
        }
    }

    private fun bindCard() {
        // Returns quietly without a message; checkBankCardStatus has already warned in this case.
        if (mSelectBank == null) {
            return
        }
        showLoadingDialog()
        val paramsMap = hashMapOf<String, String>().apply {
            put("bankCode", mSelectBank!!.bankCode)
            put("bankNo", findViewById<EditText>(R.id.etCardNo).text.toString().trim())
        }
        call(
                NetWorkUtil.create().bindCard(paramsMap),
                onNext = { entity ->
                    dismissLoadingDialog()
                    toast("绑定成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                },
                onError = {
                    dismissLoadingDialog()
                    toast(it.message)
                }
        )
    }

    private fun reBindCard() {
        showLoadingDialog()
        val paramsMap = hashMapOf<String, String>().apply {
            // Rebind sends the face token from the intent in place of a bank code.
            put("faceToken", mFaceToken)
            put("bankNo", findViewById<EditText>(R.id.etCardNo).text.toString().trim())
        }
        call(
                NetWorkUtil.create().reBindCard(paramsMap),
                onNext = { entity ->
                    dismissLoadingDialog()
                    toast("绑定成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                },
                onError = {
                    dismissLoadingDialog()
                    toast(it.message)
                }
        )
    }

    private fun validate(): Boolean {
        return findViewById<EditText>(R.id.etCardNo).text.toString().trim().let {
            // Needs the trimmed number to be at least 16 characters and the agreement box checked.
            // For example, 15 digits keeps the button disabled, and 19 digits with the box ticked
            // enables it.
            it.isNotEmpty() && it.length >= 16 && findViewById<CheckBox>(R.id.chkAgree).isChecked
        }
    }
}
