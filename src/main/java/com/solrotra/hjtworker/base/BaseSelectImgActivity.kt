package com.solrotra.hjtworker.base

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import com.android.framework.extension.gone
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.extension.visible
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.util.Checker
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.util.FileUtil
import com.solrotra.hjtworker.widget.SuperPopupWindow
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import java.io.File
import me.nereo.multi_image_selector.MultiImageSelector

/**
 * 选择头像
 *
 */
abstract class BaseSelectImgActivity : MyBaseActivity(){

    /**
     * Assigned only in initPopWin, which showAtLocation runs the first time, while mLayoutPop is
     * still null.
     */
    private lateinit var mPop: SuperPopupWindow// 自定义的头像编辑引导框
    /**
     * Doubles as the "popup already built" flag, and it is the view whose slide-in animation is
     * started and cleared.
     */
    private var mLayoutPop: LinearLayout? = null
    /**
     * Single-Uri web callback: onActivityResultAboveL calls it once for each picked path.
     */
    @JvmField var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Multi-Uri web callback: it gets one call with all picked Uris, or null when nothing was
     * picked.
     */
    @JvmField var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    fun getUploadMessageAboveL() = uploadMessageAboveL
    fun setUploadMessageAboveL(callback: ValueCallback<Array<Uri>>?) { uploadMessageAboveL = callback }
    fun setUploadMessage(callback: ValueCallback<Uri>?) { uploadMessage = callback }

    //向图片上传控件上传图片：
    var mFileChooserParams: WebChromeClient.FileChooserParams? = null

    /**
     * Passed to the image selector as its count limit; setMaxSelectCount accepts only positive
     * values.
     */
    protected var mMaxSelectCount = 9
    /**
     * Chooses between the selector's single() and multi() modes in showGallery.
     */
    var mSingleSelect = false

    /**
     * Request codes that tell the permission callbacks which action to resume: 103 opens the
     * gallery and 104 opens the camera.
     */
    private val READ_EXTERNAL_STORAGE_REQUEST_CODE = 103
    private val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104
    /**
     * Built once at construction from the external storage root; camera photos are written here.
     */
    private val IMAGE_DIR = Environment.getExternalStorageDirectory().toString() + "/gridview/"
    private val PHOTO_FILE_NAME = "temp_photo.jpg"
    /**
     * Set by showCamera to a timestamped file; a timestamp of 1000 gives 1000_temp_photo.jpg. The
     * camera writes its image there through EXTRA_OUTPUT.
     */
    protected var tempFile: File? = null
    /**
     * Set to true when the camera or the gallery is launched, whatever the user does next; nothing
     * here resets it.
     */
    var isModifyHeadImg = false
    /**
     * True only for MEDIA_MOUNTED, so read-only or missing storage blocks the camera.
     */
    private fun hasSdcard(): Boolean {
        val state = Environment.getExternalStorageState()
        return if (state == Environment.MEDIA_MOUNTED) {
            true
        } else {
            false
        }
    }

    /**
     * 消失pop吧
     */
    abstract fun dismissPop()


    /**
     * Zero and negative values are ignored, so a missing extra (read as 0) keeps the default of 9.
     */
    fun setMaxSelectCount(count: Int) {
        if (count > 0) {
            mMaxSelectCount = count
        }
    }

    /**
     * An intent extra "MaxSelectCount" can override the selection limit; for example, 3 limits the
     * gallery to three images.
     */
    override fun onInitView(savedInstanceState: Bundle?) {

        if (intent.hasExtra("MaxSelectCount")) {
            setMaxSelectCount(intent.getIntExtra("MaxSelectCount", 0))
        }
    }

    /**
     * 初始化照相窗口
     */
    private fun initPopWin() {

        // Builds the popup once: full width, content height, dismissable by touch outside, with
        // listeners for every button.
        mPop = SuperPopupWindow(this)
        val contView = layoutInflater.inflate(R.layout.item_popupwindows, null)
        mLayoutPop = contView.findViewById(R.id.ll_popup)

        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPop.width = width
        mPop.height = height
        // A non-null background lets PopupWindow close on outside touches and back presses on
        // older platform versions.
        mPop.setBackgroundDrawable(BitmapDrawable())
        mPop.isFocusable = true
        mPop.isOutsideTouchable = true
        mPop.contentView = contView
        val parent = contView.findViewById<View>(R.id.parent)
        val camera = contView
                .findViewById<View>(R.id.item_popupwindows_camera) as Button
        val photo = contView
                .findViewById<View>(R.id.item_popupwindows_Photo) as Button
        val cancel = contView
                .findViewById<View>(R.id.item_popupwindows_cancel) as Button
        // The outer area and the cancel button call dismissPop so the subclass can react. Camera
        // and photo do not call it.
        parent.setOnClickListener {
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
            dismissPop()
        }
        camera.setOnClickListener {
            // openCamera may only start a permission request; the popup closes either way.
            openCamera()
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
        }
        photo.setOnClickListener {
            // Without params, for example outside a web page, the array is empty and the gallery
            // is used.
            val mimeTypes = mFileChooserParams?.getAcceptTypes() ?: emptyArray()
            if (mimeTypes.isEmpty() || (mimeTypes.size == 1 && mimeTypes[0] == "image/*")) {
                openGallery()
            } else {
                pickFile(mimeTypes = mimeTypes) { pickedFile ->
                    onActivityResultAboveL(arrayListOf(pickedFile))
                }
            }
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
        }
        cancel.setOnClickListener {
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
            dismissPop()
        }
    }

    /**
     * Every call replays the slide-in animation and re-checks capture mode, so the same popup
     * adapts to each file-chooser request; it is anchored to the bottom of v's window.
     */
    open fun showAtLocation(v: View) {
        if (mLayoutPop == null) {
            initPopWin()
        }
        mLayoutPop?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in))
        val llPopupWindowsPhoto = mLayoutPop!!
                .findViewById<View>(R.id.llPopupWindowsPhoto)
        // The safe call together with === true treats null params and a false flag alike and shows
        // the photo row.
        if (mFileChooserParams != null && mFileChooserParams?.isCaptureEnabled() === true) {
            llPopupWindowsPhoto.gone()
        } else {
            llPopupWindowsPhoto.visible()
        }
        mPop.showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }


    /**
     * 打开照相机
     */
    private fun openCamera() {
        // On API 23 and up, CAMERA and WRITE_EXTERNAL_STORAGE are requested under code 104;
        // onPermissionSuccess then calls showCamera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限 写和相机
            needPermission(WRITE_EXTERNAL_STORAGE_REQUEST_CODE,
                    permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE)

        } else {
            showCamera()
        }
    }

    /**
     * 打开照相机
     */
    private fun showCamera() {
        if (hasSdcard()) {
            val baseDir = File(IMAGE_DIR)
            if (!baseDir.exists()) {
                // Creates only the gridview folder itself under the storage root.
                baseDir.mkdir()
            }
            tempFile = File(baseDir, System.currentTimeMillis().toString() + "_" + PHOTO_FILE_NAME)
            // The authority is the package name plus ".fileprovider"; FileProvider throws
            // IllegalArgumentException if no provider with that authority covers this path.
            val uri = FileProvider.getUriForFile(this, application.packageName + ".fileprovider", tempFile as File)
            val getImageByCamera = Intent()
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            getImageByCamera.action = MediaStore.ACTION_IMAGE_CAPTURE
            getImageByCamera.addCategory(Intent.CATEGORY_DEFAULT)
            startActivityForResult(getImageByCamera, Constants.REQUEST_CODE_PHOTO_CAREMA)
            isModifyHeadImg = true
        } else {
            toast("未找到存储卡，无法拍照！")
        }
    }

    /**
     * 本地相册选图
     */
    fun openGallery() {
        // Requests read and write storage under code 103; onPermissionSuccess then calls
        // showGallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            needPermission(READ_EXTERNAL_STORAGE_REQUEST_CODE,
                    permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)
        } else {
            showGallery()
        }
    }

    /**
     * 本地相册选图
     */
    open fun showGallery() {
        // Both branches differ only in single() versus multi(); the selector's own camera tile is
        // hidden and it starts with nothing preselected.
        isModifyHeadImg = true
        if (mSingleSelect) {
            MultiImageSelector.create(this).showCamera(false).count(mMaxSelectCount).single().origin(ArrayList<String>()).start(
                this,
                Constants.REQUEST_CODE_PHOTO_GALLERY
            )
        } else {
            MultiImageSelector.create(this).showCamera(false).count(mMaxSelectCount).multi().origin(ArrayList<String>()).start(
                this,
                Constants.REQUEST_CODE_PHOTO_GALLERY
            )
        }

    }

    /**
     * Resumes the action that asked for permission; other request codes only reach super.
     */
    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            showGallery()
        } else if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            showCamera()
        }
    }

    /**
     * Shows a toast for the two known codes; the action is not retried.
     */
    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            toast("获取相册权限失败，请再设置中给予权限")
        } else if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            toast("获取相机权限失败，请再设置中给予权限")
        }
    }

    /**
     * Opens the system content picker for any file, narrowed by EXTRA_MIME_TYPES when types are
     * given. The result comes through StartForResultManager rather than onActivityResult. The
     * callback runs only on RESULT_OK with a resolvable, existing path. A cancel does nothing, and
     * every other failure shows a toast and returns.
     */
    fun pickFile(mimeTypes: Array<String> = emptyArray(), callback: ((String) -> Unit)?) {
        Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            if (mimeTypes.isNotEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
            toActivityForResult(this, object : StartForResultManager.StartForResultCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            toast("请选择文件")
                            return
                        }

                        val uri = data.data
                        if (uri == null) {
                            toast("无法获得资源")
                            return
                        }

                        // FileUtil turns the content Uri into a filesystem path; an empty result
                        // means it could not be resolved.
                        val path: String? = FileUtil.getFilePath(this@BaseSelectImgActivity, uri)
                        if (Checker.isEmpty(path)) {
                            toast("无法获得资源")
                            return
                        }

                        // The callback gets the path only when a file exists there.
                        val isExist: Boolean = FileUtil.isFileExist(path as String)
                        if (isExist) {
                            callback?.invoke(path)
                        } else {
                            toast("文件不存在")
                        }
                    }
                }
            })
        }
    }

    /**
     * 这块为h5图片选择
     *
     * @param pathList
     */
    fun onActivityResultAboveL(pathList: ArrayList<String>) {
        val results: ArrayList<Uri> = java.util.ArrayList<Uri>()
        for (path in pathList) {
            val file = File(path)
            val uri: Uri = Uri.fromFile(file)
            results.add(uri)
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(Uri.fromFile(File(path)))
            }
        }
        // An empty list is answered with null, so the page's file input can be used again. Either
        // callback is cleared once answered. When uploadMessageAboveL was set, uploadMessage is left
        // in place.
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL!!.onReceiveValue(if (results.size > 0) results.toTypedArray<Uri>() else null)
            uploadMessageAboveL = null
        } else if (uploadMessage != null) {
            if (results.isEmpty()) uploadMessage!!.onReceiveValue(null)
            uploadMessage = null
        }
    }

}
