/*
 * Full-screen image viewer that pages through image URLs passed in the intent, starting at a given
 * index. onInitView sets a default title and then reads the extras. The extras may replace the
 * title, and a missing or empty list finishes the activity. It then builds an adapter that creates
 * a zoomable PhotoView for each page and loads that page's URL into it.
 */
package com.solrotra.hjtworker.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bm.library.PhotoView
import com.solrotra.hjtworker.R
import com.solrotra.hjtworker.util.GlideImageLoadUtil
import java.util.ArrayList

class ViewPagerPhotoActivity : MyBaseActivity() {

    private lateinit var mPager: ViewPager
    /**
     * Start page taken from the "position" extra, 0 if absent.
     */
    private var mPosition: Int = 0
    private var mImageList: ArrayList<String>? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_viewpage_photo
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        // Must run before getIntentData so that a "title" extra replaces the default text.
        initTitle()
        //接收数据
        getIntentData()
        //初始化viewpager
        mPager = findViewById(R.id.pager)
        // Converts a 15 dp page gap to pixels, e.g. density 2.0 gives 30 px.
        mPager.pageMargin = (15 * resources.displayMetrics.density).toInt()
        mPager.adapter = object : PagerAdapter() {
            override fun getCount() = if (mImageList == null) 0 else mImageList!!.size

            // instantiateItem returns the page view itself, so an identity check matches a page to
            // its view.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = PhotoView(this@ViewPagerPhotoActivity)
                view.enable()
                view.scaleType = ImageView.ScaleType.FIT_CENTER
                // A missing list or out-of-range index gives an empty zoomable page instead of an
                // index error.
                if (mImageList == null || mImageList!!.size <= position) {
                    container.addView(view)
                    return view
                }
                //图片加载工具类
                GlideImageLoadUtil.instance.loadImageFromUrl(mImageList!![position], view)
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
        mPager.currentItem = mPosition
    }

    private fun getIntentData() {
        mImageList = intent.getStringArrayListExtra("imgList")
        mPosition = intent.getIntExtra("position", 0)
        // finish() does not return from onInitView, so the adapter is still built. getCount
        // returns 0 for a null list.
        if (mImageList != null) {
            if (mImageList!!.size == 0) {
                finish()
            }
        } else {
            finish()
        }

        if (intent.hasExtra("title")) {
            findViewById<TextView>(R.id.textCenterTitle).text = intent.getStringExtra("title")
        }
    }

    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = "查看图片"
        setSupportActionBar(findViewById(R.id.toolbar))
        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar)).statusBarDarkFont(true, 0.2f).init()
    }
}
