package com.belsatra.weixiao.controller.custom;

import android.app.NotificationManager;
import android.content.Context;

import com.belsatra.weixiao.MainApplication;

/**
 * The app's notifications in the status bar: one per type, the type being the notification's id.
 */
public class StatusBarController {

    private static StatusBarController instance;

    public static synchronized StatusBarController getInstance() {
        if (instance == null) {
            instance = new StatusBarController();
        }
        return instance;
    }

    private NotificationManager manager() {
        return (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Removes the notification of that type from the status bar. */
    public void cancelByType(int type) {
        manager().cancel(type);
    }
}
