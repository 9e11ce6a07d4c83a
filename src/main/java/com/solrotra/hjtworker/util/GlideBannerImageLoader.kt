package com.solrotra.hjtworker.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

/**
 * 轮播图用 Glide 加载（相对地址补全为接口地址）
 */
class GlideBannerImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        val src = if (path is String) Constants.Cont.fixApiLink(path) else path
        Glide.with(context).load(src).into(imageView)
    }
}
