package com.belsatra.weixiao.controller.utils;

import android.app.Activity;

import com.belsatra.weixiao.MainApplication;

/**
 * Sizes of the screen.
 */
public class ScreenUtil {

    /** The pixels of that many dp. */
    public static float dp2px(int dp) {
        // Example: 10 dp at density 3.0 gives 30.0 pixels.
        return dp * MainApplication.getContext().getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
