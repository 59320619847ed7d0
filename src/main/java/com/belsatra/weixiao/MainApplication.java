package com.belsatra.weixiao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.content.LocalBroadcastManager;

public class MainApplication extends Application {

    private static MainApplication instance;
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        activities.clear();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Context getContext() {
        return instance;
    }

    /** The program's open screens, oldest first. */
    public static List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /** Drops the pictures kept in memory. */
    public static void clearCache() {
        Glide.get(instance).clearMemory();
    }

    private static String cid;

    /** The class the account opened last. */
    public void setCid(String cid) {
        MainApplication.cid = cid;
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(instance);
    }
}
