/*
 * Lets a subclass offer a bottom popup for taking a photo or picking images. showAtLocation builds
 * the popup on first use, then animates it and shows it. On API 23 and up, the camera and photo
 * buttons first call needPermission, and onPermissionSuccess or onPermissionFail then picks the
 * flow from the request code. showCamera points the capture at a timestamped file under external
 * storage and keeps that file in tempFile for the subclass to read through getTempFile.
 * showGallery starts MultiImageSelector with mMaxSelectCount. Each flow sets isModifyHeadImg, and
 * results arrive under Constants.REQUEST_CODE_PHOTO_CAREMA or REQUEST_CODE_PHOTO_GALLERY.
 */
package com.solrotra.hjtworker.base

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import com.android.framework.extension.toast
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.util.Constants
import com.solrotra.hjtworker.widget.SuperPopupWindow
import me.nereo.multi_image_selector.MultiImageSelector
import java.io.File

/**
 * 选择图片的父类
 * 使用 MultiImageSelector 选择图片
 */
abstract class BaseSelectImageFragment : MyBaseFragment() {

    /**
     * Changed only through setMaxSelectCount, which ignores values below 1.
     */
    protected var mMaxSelectCount = 9//默认最大选择图片的数量
    private lateinit var mPop: SuperPopupWindow //下方弹出框
    private var mLayoutPop: LinearLayout? = null//pop布局
    /**
     * In the permission callbacks, 103 resumes the gallery flow and 104 resumes the camera flow.
     */
    private val READ_EXTERNAL_STORAGE_REQUEST_CODE = 103
    private val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104
    private val IMAGE_DIR = Environment.getExternalStorageDirectory().toString() + "/gridview/"
    private val PHOTO_FILE_NAME = "temp_photo.jpg"
    /**
     * Replaced on every showCamera call, so it always names the most recent capture target.
     */
    private var tempFile: File? = null  //照相获取的图片临时文件
    var isModifyHeadImg: Boolean = false

    private fun hasSdcard(): Boolean {
        val state = Environment.getExternalStorageState()
        return state == Environment.MEDIA_MOUNTED
    }

    protected fun getTempFile():File?{
        return tempFile
    }

    protected fun setTempFile( file:File?){
        tempFile = file
    }

    /**
     * setMaxSelectCount(3) makes the limit 3. A later setMaxSelectCount(0) keeps 3 rather than
     * going back to 9.
     */
    fun setMaxSelectCount(count: Int) {
        if (count > 0) {//传0 和负数代表也是按默认最大的数量
            this.mMaxSelectCount = count
        }
    }

    /**
     * Runs once, because showAtLocation only calls it while mLayoutPop is null and this method
     * then sets mLayoutPop.
     */
    private fun initPopWin() {
        if (activity == null) return
        mPop = SuperPopupWindow(activity!!)
        val menuView =
            activity!!.layoutInflater.inflate(R.layout.item_popupwindows, null)
        mLayoutPop = menuView.findViewById(R.id.ll_popup)
        mPop.width = ViewGroup.LayoutParams.MATCH_PARENT
        mPop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPop.setBackgroundDrawable(BitmapDrawable())
        mPop.isFocusable = true
        mPop.isOutsideTouchable = true
        mPop.contentView = menuView
        val parent = menuView.findViewById<View>(R.id.parent)
        val item_popupwindows_camera = menuView.findViewById<Button>(R.id.item_popupwindows_camera)
        val item_popupwindows_Photo = menuView.findViewById<Button>(R.id.item_popupwindows_Photo)
        val item_popupwindows_cancel = menuView.findViewById<Button>(R.id.item_popupwindows_cancel)
        // Tapping outside the menu or pressing cancel notifies the subclass via dismissPop.
        // Choosing camera or photo does not.
        parent.setOnClickListener {
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
            dismissPop()
        }
        // The action starts before the popup closes. On API 23 and up it only asks for
        // permissions, and the camera opens later from onPermissionSuccess.
        item_popupwindows_camera.setOnClickListener {
            openCamera()
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
        }
        item_popupwindows_Photo.setOnClickListener {
            openGallery()
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
        }
        item_popupwindows_cancel.setOnClickListener {
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
            dismissPop()
        }
    }

    abstract fun dismissPop()

    open fun showAtLocation(v: View) {
        if (mLayoutPop == null) {
            this.initPopWin()
        }
        // The slide-in animation replays on every show, and each dismissal path clears it.
        val anim = AnimationUtils.loadAnimation(activity, R.anim.activity_translate_in)
        mLayoutPop?.startAnimation(anim)
        mPop.showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }

    /**
     * 打开相册
     */
    private fun openGallery() {
        // Below API 23, dangerous permissions are granted at install, so the gallery opens at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            needPermission(
                READ_EXTERNAL_STORAGE_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            showGallery()
        }
    }

    /**
     * 打开相机
     */
    private fun openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            needPermission(
                WRITE_EXTERNAL_STORAGE_REQUEST_CODE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            showCamera()
        }
    }

    private fun showCamera() {
        if (hasSdcard()) {
            var dir = File(IMAGE_DIR)
            if (!dir.exists()) {
                // mkdir creates only this last folder, which sits directly under the external
                // storage root.
                dir.mkdir()
            }
            // For example, at millis 1700000000000 the file is 1700000000000_temp_photo.jpg, so
            // each capture gets a new name.
            tempFile =  File(dir, System.currentTimeMillis().toString() + "_" + PHOTO_FILE_NAME)
            // 从文件中创建uri
            val uri = FileProvider.getUriForFile(
                activity!!,
                activity!!.application.packageName + ".fileprovider",
                tempFile!!
            )
            // The uri above uses authority <package>.fileprovider. getUriForFile throws
            // IllegalArgumentException unless a provider with that authority covers IMAGE_DIR.
            var intent = Intent()
            // With EXTRA_OUTPUT, the camera app writes the full image to tempFile instead of
            // returning a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE

            intent.addCategory(Intent.CATEGORY_DEFAULT)
            startActivityForResult(intent, Constants.REQUEST_CODE_PHOTO_CAREMA)
            // Set only after a capture activity has actually been started. The branch without a
            // card leaves it unchanged.
            isModifyHeadImg = true
        } else {
            toast("未找到存储卡，无法拍照！")
        }
    }

    open fun showGallery() {
        isModifyHeadImg = true
        // The empty origin list means no images are preselected, whatever was picked before.
        MultiImageSelector.create(activity)
            .showCamera(false) // 不显示相机
            .count(mMaxSelectCount) // 最大选择图片数量
            .multi() // 多选模式
            .origin(ArrayList<String>()) // 默认已选择图片
            .start(this, Constants.REQUEST_CODE_PHOTO_GALLERY);
    }

    /**
     * Request codes other than 103 and 104 reach only the superclass.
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
     * Each flow gets its own message. Any other code gets no toast here.
     */
    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            toast("获取相册权限失败，请再设置中给予权限")
        } else if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            toast("获取相机权限失败，请再设置中给予权限")
        }
    }
}
