/*
 * Stores the user's skin settings in SharedPreXML, and builds FashionSkin objects of loaded
 * images, drawables and parsed colors for the UI. The stored settings are avatar, pendant, header
 * background, theme type and level URL strings, plus a JSON copy of an AppSkin.
 * appSkinToFashionSkin and defaultFashionSkin load their images on the RxJava io scheduler and
 * switch to the main thread for delivery. There they store the result in the shared fashionSkin
 * field and then pass it to the optional callback, which gets null on failure. All image loading
 * goes through getDrawable and getBitmap, which return null for an empty link. clear blanks every
 * stored key except LEVEL_URL.
 */
package com.solrotra.hjtworker.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import com.solrotra.hjtworker.App
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.domain.AppSkin
import com.solrotra.hjtworker.domain.FashionSkin
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SkinUtil {

    companion object {
        /**
         * Preference keys, one per save/load pair. Each call opens a new SharedPreXML on App.app,
         * and the load getters fall back to "" when the key is unset.
         */
        private val THEME_TYPE = "THEME_TYPE"
        private val AVATAR_URL = "AVATAR_URL"
        private val PENDANT_URL = "PENDANT_URL"
        private val MY_HEADER_BG = "MY_HEADER_BG"
        private val APP_SKIN = "APP_SKIN"
        private val LEVEL_URL = "LEVEL_URL"

        fun saveAvatarUrl(url: String) {
            SharedPreXML(App.app).setString(AVATAR_URL, url)
        }

        fun loadAvatarUrl(): String {
            return SharedPreXML(App.app).getString(AVATAR_URL, "")
        }

        fun savePendantUrl(url: String) {
            SharedPreXML(App.app).setString(PENDANT_URL, url)
        }

        fun loadPendantUrl(): String {
            return SharedPreXML(App.app).getString(PENDANT_URL, "")
        }

        fun saveMyHeaderUrl(url: String) {
            SharedPreXML(App.app).setString(MY_HEADER_BG, url)
        }

        fun loadMyHeaderUrl(): String {
            return SharedPreXML(App.app).getString(MY_HEADER_BG, "")
        }

        fun saveSkinType(type: String) {
            SharedPreXML(App.app).setString(THEME_TYPE, type)
        }

        fun loadSkinType(): String {
            return SharedPreXML(App.app).getString(THEME_TYPE, "")
        }

        fun saveLevelUrl(levelUrl: String){
            SharedPreXML(App.app).setString(LEVEL_URL, levelUrl)
        }

        fun loadLevelUrl(): String {
            return SharedPreXML(App.app).getString(LEVEL_URL, "")
        }

        /**
         * A null skin is ignored, so saveSkin(null) keeps the previously saved JSON; only clear
         * removes it.
         */
        fun saveSkin(appSkin: AppSkin?){
            if (appSkin != null) {
                SharedPreXML(App.app).setString(APP_SKIN, Gson().toJson(appSkin).toString())
            }
        }

        /**
         * Returns null when nothing is stored or the stored text is empty, as it is after clear.
         * It also returns null when Gson cannot parse the text; that error is printed, not thrown.
         */
        fun loadSkin(): AppSkin?{
            try {
                var string: String? = SharedPreXML(App.app).getString(APP_SKIN)
                if (Checker.isNotEmpty(string)) {
                    return Gson().fromJson(string, AppSkin::class.java)
                }
            }catch(e: Exception){
                e.printStackTrace()
            }
            return null
        }

        /**
         * The last skin delivered by appSkinToFashionSkin or defaultFashionSkin. It is assigned
         * only in their main-thread onNext handlers, so a failed build leaves the previous value
         * in place.
         */
        var fashionSkin: FashionSkin? = null

        /**
         * Everything inside create runs on an io thread. RxJava sends an exception thrown there,
         * such as a bad color string, to onError, so the callback gets null and fashionSkin is
         * left as it was. mainSkin may stay null here when its URL is empty or fails to load;
         * nothing checks it.
         */
        fun appSkinToFashionSkin(appSkin: AppSkin, callback: ((FashionSkin?) -> Unit)?) {
            Observable.create<FashionSkin> {
                val fashionSkin = FashionSkin()
                fashionSkin.mainSkin = getBitmap(appSkin.mainSkin)

                fashionSkin.tabWorkSelected = getDrawable(appSkin.tabWork.selected)
                fashionSkin.tabWorkUnSelected = getDrawable(appSkin.tabWork.unselect)
                fashionSkin.tabInfoSelected = getDrawable(appSkin.tabInfo.selected)
                fashionSkin.tabInfoUnSelected = getDrawable(appSkin.tabInfo.unselect)
                fashionSkin.tabRecrSelected = getDrawable(appSkin.tabRecr.selected)
                fashionSkin.tabRecrUnSelected = getDrawable(appSkin.tabRecr.unselect)
                fashionSkin.tabMySelected = getDrawable(appSkin.tabMy.selected)
                fashionSkin.tabMyUnSelected = getDrawable(appSkin.tabMy.unselect)
                // 任一图标缺失时使用内置图标
                if (fashionSkin.tabWorkSelected == null
                    || fashionSkin.tabWorkUnSelected == null
                    || fashionSkin.tabInfoSelected == null
                    || fashionSkin.tabInfoUnSelected == null
                    || fashionSkin.tabRecrSelected == null
                    || fashionSkin.tabRecrUnSelected == null
                    || fashionSkin.tabMySelected == null
                    || fashionSkin.tabMyUnSelected == null) {
                    // All eight icons are replaced together. If seven remote icons load and one
                    // fails, the tab bar shows the full built-in set instead of a mix of remote
                    // and built-in icons.
                    fashionSkin.tabWorkSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_workspace_press)
                    fashionSkin.tabWorkUnSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_workspace_unpress)
                    fashionSkin.tabInfoSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_message_press)
                    fashionSkin.tabInfoUnSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_message_unpress)
                    fashionSkin.tabRecrSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_zgb_press)
                    fashionSkin.tabRecrUnSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_zgb_unpress)
                    fashionSkin.tabMySelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_me_press)
                    fashionSkin.tabMyUnSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_me_unpress)
                }

                // Empty colors fall back to fixed defaults. A non-empty value must be in a form
                // Color.parseColor accepts, such as "#2084f6"; otherwise the thrown
                // IllegalArgumentException fails the whole conversion.
                fashionSkin.textColorTop = Color.parseColor(if (Checker.isNotEmpty(appSkin.textColorTop)) appSkin.textColorTop else "#ffffff")
                fashionSkin.textColorBottomSelected = Color.parseColor(if (Checker.isNotEmpty(appSkin.textColorBottom.selected)) appSkin.textColorBottom.selected else "#2084f6")
                fashionSkin.textColorBottomUnSelected = Color.parseColor(if (Checker.isNotEmpty(appSkin.textColorBottom.unselect)) appSkin.textColorBottom.unselect else "#999999")
                // Only "white", in any letter case (for example "WHITE"), selects the white
                // settings icon. Every other value, including an empty one, gets the standard
                // icon.
                when(appSkin.iconColorTopRight.toLowerCase()){
                    "white"->{
                        fashionSkin.iconSettings = App.app.resources.getDrawable(R.mipmap.grd_ico_wd_sz_white)
                    }
                    else->{
                        fashionSkin.iconSettings = App.app.resources.getDrawable(R.mipmap.grd_ico_wd_sz)
                    }
                }


                // Emits exactly once and never calls onComplete, so the observer sees either this
                // onNext or onError.
                it.onNext(fashionSkin)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : io.reactivex.Observer<FashionSkin> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        // Runs on the main thread. fashionSkin is set before the callback, so the
                        // callback can read the new skin through that field.
                        override fun onNext(t: FashionSkin) {
                            fashionSkin = t
                            callback?.invoke(t)
                        }

                        override fun onError(e: Throwable) {
                            callback?.invoke(null)
                        }
                    })
        }


        /**
         * Only the main image depends on url: it is loaded remotely when url is non-empty, and
         * decoded from a bundled resource otherwise. Icons and colors are filled in later, on the
         * main thread.
         */
        fun defaultFashionSkin(url: String, callback: ((FashionSkin?) -> Unit)?) {
            Observable.create<FashionSkin> {
                val fashionSkin = FashionSkin()
                if (Checker.isNotEmpty(url)) {
                    fashionSkin.mainSkin = getBitmap(url)
                    // 图片加载失败时重试
                    var i = 0
                    // One first attempt plus up to 10 retries, each followed by a 100 ms pause. A
                    // url that never loads therefore ties up the io thread for 11 attempts and
                    // about 1 s before onNext delivers a skin with no image.
                    while(fashionSkin.mainSkin == null && i < 10){
                        fashionSkin.mainSkin = getBitmap(url)
                        Thread.sleep(100)
                        i++
                    }
                }else{
                    // 默认图片
                    fashionSkin.mainSkin = BitmapFactory.decodeResource(App.app.resources, R.mipmap.grd_wd_build)
                }
                it.onNext(fashionSkin)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : io.reactivex.Observer<FashionSkin> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(t: FashionSkin) {
                            // A main image that is still missing counts as failure: the callback
                            // gets null and fashionSkin keeps its old value. Missing means every
                            // retry failed or the bundled decode returned null.
                            if (t.mainSkin == null) {
                                callback?.invoke(null)
                                return
                            }
                            // Fixed built-in values. The top text color is dark (#333333), unlike
                            // the #ffffff fallback in appSkinToFashionSkin.
                            t.tabWorkSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_workspace_press)
                            t.tabWorkUnSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_workspace_unpress)
                            t.tabInfoSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_message_press)
                            t.tabInfoUnSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_message_unpress)
                            t.tabRecrSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_zgb_press)
                            t.tabRecrUnSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_zgb_unpress)
                            t.tabMySelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_me_press)
                            t.tabMyUnSelected = App.app.resources.getDrawable(R.mipmap.grd_ico_bottom_me_unpress)
                            t.textColorTop = Color.parseColor("#333333")
                            t.textColorBottomSelected = Color.parseColor("#2084f6")
                            t.textColorBottomUnSelected = Color.parseColor("#999999")

                            t.iconSettings = App.app.resources.getDrawable(R.mipmap.grd_ico_wd_sz)

                            fashionSkin = t
                            callback?.invoke(t)
                        }

                        override fun onError(e: Throwable) {
                            callback?.invoke(null)
                        }
                    })
        }

        /**
         * Loads one bitmap off the main thread and delivers it on the main thread without touching
         * fashionSkin. A null url becomes "", which getBitmap turns into null, so that case ends
         * in onError and the callback receives null.
         */
        fun getBitmapAsync(url: String?, callback: ((Bitmap?) -> Unit)?) {
            Observable.create<Bitmap> {
                val bitmap = getBitmap(url?:"")
                if (bitmap != null) {
                    it.onNext(bitmap)
                } else {
                    it.onError(Exception())
                }
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : io.reactivex.Observer<Bitmap> {
                        override fun onComplete() {}
                        override fun onSubscribe(d: Disposable) {}
                        override fun onNext(t: Bitmap) {
                            callback?.invoke(t)
                        }

                        override fun onError(e: Throwable) {
                            callback?.invoke(null)
                        }
                    })
        }

        /**
         * A null url is turned into "" and passed through Constants.Cont.fixApiLink. If the
         * adjusted link is empty, the method returns null without loading anything; otherwise
         * GlideImageLoadUtil loads it. The conversion methods call this from io threads.
         */
        fun getDrawable(url: String?):Drawable? {
            var link = Constants.Cont.fixApiLink(url?:"")
            if (Checker.isNotEmpty(link)) {
                return GlideImageLoadUtil.instance.getDrawable(App.app, Constants.Cont.fixApiLink(link))
            }
            return null
        }

        /**
         * Same path as getDrawable but yields a Bitmap and takes a non-null url. getBitmapAsync
         * maps a null url to "" before calling it.
         */
        fun getBitmap(url: String): Bitmap? {
            var link = Constants.Cont.fixApiLink(url)
            if (Checker.isNotEmpty(link)) {
                return GlideImageLoadUtil.instance.getBitmap(App.app, Constants.Cont.fixApiLink(link))
            }
            return null
        }

        /**
         * Writes empty strings rather than removing keys; loadSkin reads an empty value as no
         * skin. LEVEL_URL and the in-memory fashionSkin are not changed here.
         */
        fun clear() {
            val sharedPreXML = SharedPreXML(App.app)
            sharedPreXML.setString(APP_SKIN, "")
            sharedPreXML.setString(AVATAR_URL, "")
            sharedPreXML.setString(PENDANT_URL, "")
            sharedPreXML.setString(MY_HEADER_BG, "")
            sharedPreXML.setString(THEME_TYPE, "")
        }

    }
}
