package com.belsatra.weixiao.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsatra.weixiao.MainApplication;

/**
 * The signed-in account's own settings, kept in the "user_config" preferences.
 */
public class UserConfigDao {

    private static UserConfigDao instance;

    public static synchronized UserConfigDao getInstance() {
        if (instance == null) {
            instance = new UserConfigDao();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return MainApplication.getContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
    }

    /** The key that signs the account's requests to the campus API. */
    public String getUserKey() {
        return sp().getString("userKey", "");
    }

    /** The id of the newest special activity the account has seen. */
    public long getSpecialActivityId() {
        return sp().getLong("specialActivityId", 0);
    }

    public void setSpecialActivityId(long id) {
        sp().edit().putLong("specialActivityId", id).commit();
    }

    /** The tabs' red dots: whether each part has news, as its page last saw. */
    public boolean getSchoolRed() {
        return sp().getBoolean("schoolRed", false);
    }

    public boolean getBureauSchoolRed() {
        return sp().getBoolean("bureauSchoolRed", false);
    }

    public boolean getClassRed() {
        return sp().getBoolean("classRed", false);
    }

    public boolean getMessageRed() {
        return sp().getBoolean("messageRed", false);
    }

    public boolean getExploreRed() {
        return sp().getBoolean("exploreRed", false);
    }

    public boolean getGrowthRed() {
        return sp().getBoolean("growthRed", false);
    }
}
