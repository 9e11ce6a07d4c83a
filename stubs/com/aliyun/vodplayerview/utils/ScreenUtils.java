// Stand-in for the Aliyun player demo module's screen helper.
package com.aliyun.vodplayerview.utils;

import android.content.Context;

public final class ScreenUtils {
    private ScreenUtils() {}

    /** Current screen width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
