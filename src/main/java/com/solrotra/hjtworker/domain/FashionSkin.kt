package com.solrotra.hjtworker.domain

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

/**
 *<pre>
 * Desc    换肤实体类
 *</pre>
 */
data class FashionSkin (var mainSkin: Bitmap? = null,

                        var tabWorkSelected: Drawable? = null,
                        var tabWorkUnSelected: Drawable? = null,
                        var tabInfoSelected: Drawable? = null,
                        var tabInfoUnSelected: Drawable? = null,
                        var tabRecrSelected: Drawable? = null,
                        var tabRecrUnSelected: Drawable? = null,
                        var tabMySelected: Drawable? = null,
                        var tabMyUnSelected: Drawable? = null,

                        var textColorTop: Int = 0,
                        var textColorBottomSelected: Int = 0,
                        var textColorBottomUnSelected: Int = 0,
                        var iconSettings: Drawable? = null)
