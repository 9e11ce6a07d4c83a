/*
 * Keeps the results of an ID card OCR scan in one shared set of mutable fields on the companion
 * object, so every caller in the process reads and writes the same values. clearFront resets the
 * captured bitmap, the front-side text and both image paths, while clearBack resets only the issue
 * date, expiry date and issuing authority. The portrait comes in as Base64 text and becomes a
 * Bitmap only when photoBitmap is called.
 */
package com.solrotra.hjtworker.home.ocr

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.solrotra.hjtworker.util.Base64Utils

class OcrDataUtil {

    companion object {
        /**
         * Held until clearFront sets it to null, so the bitmap stays referenced from the companion
         * object until then.
         */
        var capturePhoto: Bitmap? = null
        var result: Boolean = false                    //是否成功
        var name: String = ""                     //姓名
        var address: String = ""                 //地址
        var idNumber: String = ""                 //身份证号码
        var birthday: String = ""               //生日
        var gender: String = ""                   //性别
        var nation: String = ""                   //民族
        /**
         * Base64 text of the portrait, decoded on each call to photoBitmap.
         */
        var photo: String = ""
        var frontIdCardPath: String = ""               //保存正面的路径
        var backIdCardPath: String = ""               //保存反面的路径
        var signDate: String = ""                     //发证日期
        var expiryDate: String = ""                     //过期日期
        var issueAuthority: String = ""               //发证机关


        fun photoBitmap(): Bitmap? {
            val decode = Base64Utils.decode(photo)
            // decodeByteArray returns null when the bytes are not a decodable image, which is why
            // the result is nullable.
            return BitmapFactory.decodeByteArray(decode, 0, decode.size)
        }


        fun clearFront() {
            capturePhoto = null
            result = false                       //是否成功
            name = ""                            //姓名
            address = ""                         //地址
            idNumber = ""                        //身份证号码
            birthday = ""                        //生日
            gender = ""                          //性别
            nation = ""                          //民族
            photo = ""
            frontIdCardPath = ""                 //保存正面的路径
            backIdCardPath = ""                  //保存反面的路径
        }

        /**
         * Leaves capturePhoto and both image paths untouched.
         */
        fun clearBack() {
            signDate = ""                     //发证日期
            expiryDate = ""                   //过期日期
            issueAuthority = ""               //发证机关
        }
    }

}
