/*
 * Computes screen sizes and grid measurements in pixels and caches each in a static field the
 * first time it is asked for. A value of 0 means not yet computed, so a result that works out to 0
 * is recomputed on every call. Grid values derive from getBarHeight, which is 0.32 × densityDpi,
 * and from the screen width. Nothing resets the cache, so values stay fixed for the life of the
 * process.
 */
package com.solrotra.hjtworker.util;

import android.content.Context;

public class AppWidthHeightUtil {
    private static AppWidthHeightUtil instance = null;
    private static int width = 0;
    private static int height = 0;
    private static int gridViewSpacing = 0;
    private static int gridViewSpacing4PictureSelection = 0;
    private static int gridViewWidthHeight = 0;
    private static int gridViewWidthHeight4PictureSelection = 0;
    private static int barHeight = 0;

    /**
     * Created lazily on first use, with the class lock so that only one instance is built.
     */
    public static AppWidthHeightUtil getInstance() {
        if(instance == null) {
            synchronized (AppWidthHeightUtil.class) {
                if(instance == null) {
                    instance = new AppWidthHeightUtil();
                }
            }
        }

        return instance;
    }

    private AppWidthHeightUtil() {

    }

    public int getWidth(Context context) {
        if(width == 0) {
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        return width;
    }

    public int getHeight(Context context) {
        if(height == 0) {
            height = context.getResources().getDisplayMetrics().heightPixels;
        }
        return height;
    }

    public int getGridViewSpacing(Context context) {
        if(gridViewSpacing == 0) {
            // At densityDpi 480 the bar height is 153 (153.6 truncated), giving a spacing of 30.
            gridViewSpacing = (int) (getBarHeight(context) / 5.0);
        }
        return gridViewSpacing;
    }

    public int getGridViewSpacing4PictureSelection(Context context) {
        if(gridViewSpacing4PictureSelection == 0) {
            gridViewSpacing4PictureSelection = (int) (getBarHeight(context) / 30.0);
        }
        return gridViewSpacing4PictureSelection;
    }

    public int getGridViewWidthHeight(Context context) {
        if(gridViewWidthHeight == 0) {
            // The spacing is subtracted four times, then the rest is split into three columns:
            // width 1080 with spacing 30 gives (1080 − 120) / 3 = 320.
            gridViewWidthHeight = (int)((getWidth(context) - getGridViewSpacing(context) * 2 - getGridViewSpacing(context) * 2) / 3.0);
        }
        return gridViewWidthHeight;
    }

    public int getGridViewWidthHeight4PictureSelection(Context context) {
        if(gridViewWidthHeight4PictureSelection == 0) {
            // One spacing is subtracted before splitting into three: with bar height 153 the
            // spacing is 5, so width 1080 gives 358.
            gridViewWidthHeight4PictureSelection = (int)((getWidth(context) - getGridViewSpacing4PictureSelection(context) * 1) / 3.0);
        }
        return gridViewWidthHeight4PictureSelection;
    }

    public int getBarHeight(Context context) {
        if(barHeight == 0) {
            // Truncates 0.32 × densityDpi, for example 480 → 153.
            barHeight = (int)(context.getResources().getDisplayMetrics().densityDpi * 0.32);
        }
        return barHeight;
    }
}
