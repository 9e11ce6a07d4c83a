/*
 * Wraps Glide image loading behind a lazily created singleton. Before loading, the plain loaders
 * turn relative URLs into absolute ones with getUrl and Constants.Cont.BASE_HOST. The placeholder
 * loaders pass the string through Constants.Cont.fixApiLink instead. Other helpers fetch a
 * Drawable or Bitmap synchronously, show a local file without caching, or download a URL into
 * Glide's cache and return the file path through a callback.
 */
package com.solrotra.hjtworker.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.solrotra.hjtworker.R
import java.io.File

class GlideImageLoadUtil private constructor() {

    companion object {
        val instance: GlideImageLoadUtil
            get() = GlideImageLoadUtil.Inner.glideImageLoadUtil
    }

    /**
     * Holder object: the JVM creates the single instance on first access of instance, without
     * explicit locking.
     */
    private object Inner {
        val glideImageLoadUtil = GlideImageLoadUtil()
    }

    fun loadImageFromUrl(url: String?, view: ImageView) {
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(view.context)
            .load(getUrl(url))
            .apply(options)
            .into(view)
    }

    /**
     * Decodes as a Bitmap rather than a Drawable, so animated sources show as a still image.
     */
    fun loadImageFromUrlTrans(url: String?, view: ImageView) {
        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(view.context)
            .asBitmap()
            .load(getUrl(url))
            .apply(requestOptions)
            .into(view)
    }

    fun loadImageOnListView(url: String?, view: ImageView) {
        loadImage(url, view, R.drawable.glide_list_default_placeholder, R.drawable.glide_list_default_placeholder)
    }

    fun loadAvatar(url: String?, view: ImageView) {
        loadImage(url, view, R.mipmap.grd_ico_wd_none_tx, R.mipmap.grd_ico_wd_none_tx)
    }

    fun loadMySkin(url: String?, view: ImageView) {
        loadImage(url, view, R.mipmap.grd_wd_build, R.mipmap.grd_wd_build)
    }

    /**
     * Uses fixApiLink rather than getUrl, and turns a null url into "". When the load fails,
     * errorResId is shown.
     */
    private fun loadImage(url: String?, iv: ImageView, placeholderResId: Int, errorResId: Int) {
        val options = RequestOptions().placeholder(placeholderResId)
            .error(errorResId)
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        Glide.with(iv.context)
            .load(Constants.Cont.fixApiLink(url ?: ""))
            .apply(options)
            .into(iv)
    }

    /**
     * Relative paths get BASE_HOST prepended after one leading slash is dropped, so with host H
     * both "/a.png" and "a.png" become H + "a.png". Anything starting with "http" (https included)
     * is returned unchanged. So is a url that Checker.isNotEmpty rejects.
     */
    fun getUrl(url: String?): String? {
        var realUrl = url
        if (Checker.isNotEmpty(url)) {
            if (!url!!.startsWith("http")) {
                if (url.startsWith("/")) {
                    val path = url.substring(1)
                    realUrl = Constants.Cont.BASE_HOST + path
                } else {
                    realUrl = Constants.Cont.BASE_HOST + url
                }
            }
        }
        return realUrl
    }

    /**
     * submit().get() blocks the calling thread until the load finishes. Any exception is printed
     * and null is returned.
     */
    fun getDrawable(context: Context, url: String): Drawable? {
        var drawable: Drawable? = null
        try {
            drawable = Glide.with(context).load(url).submit().get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return drawable
    }

    /**
     * Same blocking pattern as getDrawable, but decoded as a Bitmap. Null on any failure.
     */
    fun getBitmap(context: Context, url: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            bitmap = Glide.with(context).asBitmap().load(url).submit().get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    fun displayImage(imageView: ImageView, filePath: String) {
        try {
            val file = File(filePath)
            // Both caches are skipped so the file is decoded afresh each call, even if it was
            // rewritten at the same path.
            val options = RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
            Glide.with(imageView).load(file).apply(options).into(imageView)
        } catch (e: Exception) {

        }
    }

    /**
     * The callback gets the cached file's absolute path on success and "" on failure. Returning
     * false from the listener lets Glide continue its normal handling. preload() starts the
     * request without any view.
     */
    fun download(context: Context?, url: String, callback: ((path: String) -> Unit)?) {
        if (context == null) return
        try {
            val preload =
                Glide.with(context).downloadOnly().load(url).listener(object : RequestListener<File> {

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                        LogUtils.d("下载失败 -> $url")
                        callback?.invoke("")
                        return false
                    }

                    override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        LogUtils.d("下载成功 -> $url")
                        callback?.invoke(resource?.absolutePath ?: "")
                        return false
                    }
                })
            preload.preload()
        } catch (e: Exception) {
        }

    }

}
