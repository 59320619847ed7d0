/*
 * Shows toasts through the application context, so callers need no activity. Each resource-id
 * overload resolves its string first and then forwards to a text version.
 */
package com.belsatra.weixiao.controller.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.belsatra.weixiao.MainApplication;

public class ToastUtil {

    public static void showLongToast(String text) {
        Toast.makeText(MainApplication.getContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(int resId) {
        showLongToast(MainApplication.getContext().getString(resId));
    }

    public static void showShortToast(String text) {
        // Short toasts default to the screen's middle; pass false to get the system's bottom
        // position.
        showShortToast(text, true);
    }

    public static void showShortToast(int resId) {
        showShortToast(MainApplication.getContext().getString(resId), true);
    }

    public static void showShortToast(int resId, boolean center) {
        showShortToast(MainApplication.getContext().getString(resId), center);
    }

    /** A short toast, in the middle of the screen when center is true, else at the bottom. */
    public static void showShortToast(String text, boolean center) {
        Toast toast = Toast.makeText(MainApplication.getContext(), text, Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
