package com.belsatra.weixiao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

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

    // ---- assigning homework from the question bank ----

    /** The mode, question count and knowledge points of the question bank's pages, shared between them. */
    public static com.belsatra.weixiao.model.jentity.SaveStatusEntity mSaveStatusEntity =
            new com.belsatra.weixiao.model.jentity.SaveStatusEntity();

    private int subjectId, gradeId, wayId, favorId;
    private List<Integer> manualIds;

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getWayId() {
        return wayId;
    }

    public void setWayId(int wayId) {
        this.wayId = wayId;
    }

    public void setFavorId(int favorId) {
        this.favorId = favorId;
    }

    /** The ids of the questions chosen by hand for the homework being assigned. */
    public List<Integer> getManualIds() {
        return manualIds;
    }

    public void setManualIds(List<Integer> manualIds) {
        this.manualIds = manualIds;
    }
}
