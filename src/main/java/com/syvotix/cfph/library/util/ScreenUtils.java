package com.syvotix.cfph.library.util;

import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels, read from the app context's display metrics.
 */
public class ScreenUtils {

    private static DisplayMetrics getMetrics() {
        return AppUtil.getAppContext().getResources().getDisplayMetrics();
    }

    /**
     * dp to px, rounded, e.g. 20 dp gives 60 px at density 3.
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * getMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    /**
     * The shorter side of the screen.
     */
    public static int getSmallestScreenDimension() {
        DisplayMetrics metrics = getMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
