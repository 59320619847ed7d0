/*
 * Static helpers that read device and app state from the application context: the kind of network,
 * the app's version, the device model and OS release, soft-keyboard visibility, and whether a
 * package is in the foreground. They keep no state of their own apart from the last keyboard state
 * held by each registered layout listener.
 */
package com.belsatra.weixiao.controller.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belsatra.weixiao.MainApplication;
import java.util.List;
import java.util.ArrayList;
import android.app.ActivityManager;

public class AppUtils {

    /** 0: no network, 1: wifi, 2: mobile, 3: another kind. */
    public static int netState() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // E.g. an ethernet connection, neither wifi nor mobile, gives 3.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    private static PackageInfo packageInfo() {
        Context context = MainApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // An empty PackageInfo on failure, so getVersionCode then gives 0 and getVersionName
            // null.
            return new PackageInfo();
        }
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static String getDevice() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public interface OnSoftKeyBoardVisibleListener {
        void softKeyOpen();

        void softKeyClose();
    }

    /** Tells the listener when the soft keyboard opens or closes over the activity (root shrinks by a quarter or more). */
    public static void addOnSoftKeyBoardListener(final android.view.View root, final android.app.Activity activity,
            final OnSoftKeyBoardVisibleListener listener) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            // The last state reported, starting as closed, so the listener hears only changes and
            // a first layout with the keyboard shut reports nothing.
            private boolean open;

            @Override
            public void onGlobalLayout() {
                android.graphics.Rect visible = new android.graphics.Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                // Open when the part below the visible frame is more than a quarter of the root
                // height; e.g. with height 2000, visible.bottom under 1500 means open. A zero
                // height, before layout, counts as closed.
                boolean nowOpen = height > 0 && height - visible.bottom > height / 4;
                if (nowOpen != open) {
                    open = nowOpen;
                    if (open) {
                        listener.softKeyOpen();
                    } else {
                        listener.softKeyClose();
                    }
                }
            }
        });
    }

    /** Whether the package has a screen in the foreground. */
    public static boolean isAppOnForeground(String packageName) {
        ActivityManager manager = (ActivityManager) MainApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as no processes.
        for (ActivityManager.RunningAppProcessInfo process : processes == null
                ? new ArrayList<ActivityManager.RunningAppProcessInfo>() : processes) {
            // Only a process whose name equals the package name counts, and only at foreground
            // importance.
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
