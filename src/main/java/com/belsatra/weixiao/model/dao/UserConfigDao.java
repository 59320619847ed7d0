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
        // A separate file from ConfigDao's "config", holding this account's key, seen ids and red
        // dots.
        return MainApplication.getContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
    }

    /** The key that signs the account's requests to the campus API. */
    public String getUserKey() {
        // Empty until a key is stored.
        return sp().getString("userKey", "");
    }

    /** The id of the newest special activity the account has seen. */
    public long getSpecialActivityId() {
        // 0 until an id is stored.
        return sp().getLong("specialActivityId", 0);
    }

    public void setSpecialActivityId(long id) {
        // commit() blocks until the write is on disk, as in every setter here.
        sp().edit().putLong("specialActivityId", id).commit();
    }

    /** Whether the management tab shows its red dot. */
    public void setExploreRed(boolean red) {
        sp().edit().putBoolean("exploreRed", red).commit();
    }

    /** Whether the message tab shows its red dot. */
    public void setMessageRed(boolean red) {
        sp().edit().putBoolean("messageRed", red).commit();
    }

    /** Whether the school tab shows its red dot. */
    public void setSchoolRed(boolean red) {
        sp().edit().putBoolean("schoolRed", red).commit();
    }

    /** Whether the bureau's school tab shows its red dot. */
    public void setBureauSchoolRed(boolean red) {
        sp().edit().putBoolean("bureauSchoolRed", red).commit();
    }

    /** The id of the newest system message seen; 0 for none yet. */
    public long getSystemMessageNewId() {
        return sp().getLong("systemMessageNewId", 0);
    }

    public void setSystemMessageNewId(long id) {
        sp().edit().putLong("systemMessageNewId", id).commit();
    }

    /** How many system messages are newer than the one seen. */
    public void setSystemMessageNewCount(int count) {
        sp().edit().putInt("systemMessageNewCount", count).commit();
    }

    /** Whether the class tab shows its red dot. */
    public void setClassRed(boolean red) {
        sp().edit().putBoolean("classRed", red).commit();
    }

    /** Whether the growth tab shows its red dot. */
    public void setGrowthRed(boolean red) {
        sp().edit().putBoolean("growthRed", red).commit();
    }

    /** The school's names for the main tabs, comma-separated; empty for the app's own names. */
    public String getTabNames() {
        return sp().getString("tabNames", "");
    }

    /** Whether the teacher's job has news. */
    public boolean isJobNew() {
        return sp().getBoolean("jobNew", false);
    }

    /** Whether the teacher's subjects have news. */
    public boolean isSubjectNew() {
        return sp().getBoolean("subjectNew", false);
    }

    /** Whether the Me tab shows its red dot. */
    public void setMeRed(boolean red) {
        sp().edit().putBoolean("meRed", red).commit();
    }

    /** Whether the bureau's Me tab shows its red dot. */
    public void setBreauMeRed(boolean red) {
        sp().edit().putBoolean("bureauMeRed", red).commit();
    }

    /** How many system messages are newer than the one seen. */
    public int getSystemMessageNewCount() {
        return sp().getInt("systemMessageNewCount", 0);
    }

    /** The tabs' red dots: whether each part has news, as its page last saw. */
    public boolean getSchoolRed() {
        // Every red dot defaults to false, so none shows until a page stores true.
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
