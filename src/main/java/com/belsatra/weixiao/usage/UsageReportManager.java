package com.belsatra.weixiao.usage;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsatra.weixiao.MainApplication;

/**
 * Counts how often each function of the app is used (by its hit id), kept in the "usage" preferences.
 */
public class UsageReportManager {

    private static UsageReportManager instance;

    /**
     * synchronized so that two first calls at once still make a single instance.
     */
    public static synchronized UsageReportManager getInstance() {
        if (instance == null) {
            instance = new UsageReportManager();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return MainApplication.getContext().getSharedPreferences("usage", Context.MODE_PRIVATE);
    }

    /** One more use of the function with that id. */
    public void putHit(int id) {
        // An id never hit starts from 0, and the key is the id as text; commit writes before
        // returning. Example: id 7 stored as 3 becomes 4 under key "7".
        sp().edit().putInt(String.valueOf(id), sp().getInt(String.valueOf(id), 0) + 1).commit();
    }
}
