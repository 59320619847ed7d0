/*
 * Shows and removes the app's status-bar notifications through the system NotificationManager,
 * each type's constant serving as the notification id, so a new notice of a type replaces the old
 * one. For the live broadcast it asks the campus API, then either posts a notice whose tap opens
 * the broadcast's page in WebViewActivity or cancels the one shown before.
 */
package com.belsatra.weixiao.controller.custom;

import android.app.NotificationManager;
import android.content.Context;

import com.belsatra.weixiao.MainApplication;
import org.json.JSONObject;
import com.belsatra.weixiao.view.activity.other.WebViewActivity;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.CoreEngine;
import com.belsatra.weixiao.R;
import android.content.Intent;
import android.app.PendingIntent;
import android.app.NotificationChannel;
import android.app.Notification;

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

    /**
     * Looked up on each call from the application context, so no screen's context is held.
     */
    private NotificationManager manager() {
        return (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Removes the notification of that type from the status bar. */
    public void cancelByType(int type) {
        manager().cancel(type);
    }

    /**
     * Used both as the notification id and as the PendingIntent's request code.
     */
    private static final int TYPE_LIVE = 1;

    /** Asks the campus API for the school's live broadcast and shows it in the status bar, or removes it. */
    public void addLiveNotification() {
        CoreEngine.getInstance().campus("getLiveNotice", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject live = response.optJSONObject("message");
                // A refusal or a missing "message" object removes a notice shown earlier, so an
                // ended broadcast disappears.
                if (!response.optBoolean("result") || live == null) {
                    cancelByType(TYPE_LIVE);
                    return;
                }
                Context context = MainApplication.getContext();
                // The channel "live" must exist before a notification is posted on it; creating a
                // channel whose id already exists does not add a second one.
                manager().createNotificationChannel(new NotificationChannel("live", "直播", NotificationManager.IMPORTANCE_DEFAULT));
                // FLAG_ACTIVITY_NEW_TASK is needed because the page is started from the
                // application context, outside any activity.
                Intent intent = new Intent(context, WebViewActivity.class).putExtra("url", live.optString("url"))
                        .putExtra("title", live.optString("title")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                manager().notify(TYPE_LIVE, new Notification.Builder(context, "live")
                        .setSmallIcon(R.drawable.icon_common).setContentTitle("直播")
                        .setContentText(live.optString("title")).setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, TYPE_LIVE, intent, PendingIntent.FLAG_IMMUTABLE))
                        .build());
            }
        }, new Response.ErrorListener() {
            // A failed request leaves any notice already shown as it is.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
