package com.belsatra.weixiao.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsatra.weixiao.MainApplication;

/**
 * The signed-in account and the device's settings, kept in the "config" preferences.
 */
public class ConfigDao {

    private static ConfigDao instance;

    /**
     * Holds no state: every getter and setter goes to the preferences anew, so values written
     * elsewhere are seen at once.
     */
    public static synchronized ConfigDao getInstance() {
        if (instance == null) {
            instance = new ConfigDao();
        }
        return instance;
    }

    /**
     * Looked up on each call; Android caches the SharedPreferences object per name, so this stays
     * cheap.
     */
    private SharedPreferences sp() {
        return MainApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public String getCityWeatherAndTime() {
        return sp().getString("cityWeatherAndTime", "");
    }

    public float getDensity() {
        // Until a density is stored, the screen's own density is returned, for example 3.0 on a 3x
        // screen.
        return sp().getFloat("density", MainApplication.getContext().getResources().getDisplayMetrics().density);
    }

    public boolean isBureau() {
        return sp().getBoolean("bureau", false);
    }

    public String getAvatarUrl() {
        return sp().getString("avatarUrl", "");
    }

    /** The signed-in account's id; 0 when nobody is signed in. */
    public long getUID() {
        return sp().getLong("uid", 0);
    }

    /** 1 teacher, 2 parent, 3 student. */
    public int getUserType() {
        // 0 until a type is stored, which is none of the three.
        return sp().getInt("userType", 0);
    }

    public String getRealName() {
        return sp().getString("realName", "");
    }

    public String getTel() {
        return sp().getString("tel", "");
    }

    /** The account's login name. */
    public String getUserName() {
        return sp().getString("userName", "");
    }

    /** The class the account is in now; 0 for none. */
    public long get_Cid() {
        return sp().getLong("cid", 0);
    }

    /** The student's number id (a student's own, or a parent's child's); 0 for none. */
    public long getStudentNumberId() {
        return sp().getLong("studentNumberId", 0);
    }

    /** The account as the campus API last gave it, as JSON. */
    public String getAccountJson() {
        // Defaults to "{}", so a caller parsing it gets an empty JSON object rather than a parse
        // failure.
        return sp().getString("account", "{}");
    }

    public void setAccountJson(String json) {
        // commit() writes to disk before returning and blocks the caller. Every setter here does
        // the same, and its result is ignored.
        sp().edit().putString("account", json).commit();
    }

    /** Whether the school leave application still carries its new-mark (until it is first opened). */
    public void setShowSchoolLeaveNew(boolean show) {
        sp().edit().putBoolean("showSchoolLeaveNew", show).commit();
    }

    /** Whether the car pooling application still carries its new-mark. */
    public void setShowSchoolCarPoolingNew(boolean show) {
        sp().edit().putBoolean("showSchoolCarPoolingNew", show).commit();
    }

    /** Whether the repairs application still carries its new-mark. */
    public void setShowSchoolRepairNew(boolean show) {
        sp().edit().putBoolean("showSchoolRepairNew", show).commit();
    }

    /** Whether the approvals application still carries its new-mark. */
    public void setShowDocumentApprovalNew(boolean show) {
        sp().edit().putBoolean("showDocumentApprovalNew", show).commit();
    }

    /** The name the school circle goes by. */
    public void setCircleName(String name) {
        sp().edit().putString("circleName", name).commit();
    }

    /** Whether the feedback has an answer not yet read. */
    public boolean isFeedbackNew() {
        return sp().getBoolean("feedbackNew", false);
    }

    /** Whether a newer version of the app is out. */
    public boolean hasNewVersion() {
        return sp().getBoolean("hasNewVersion", false);
    }

    /** Whether "contact us" still carries its new-mark. */
    public boolean showContactUs() {
        return sp().getBoolean("showContactUs", false);
    }

    /** Whether "clear the cache" still carries its new-mark. */
    public boolean showClearCacheNew() {
        return sp().getBoolean("showClearCacheNew", false);
    }

    /** Whether the monitor module still carries its new-mark (until it is first opened). */
    public boolean showMonitorNew() {
        // Defaults to true, so the mark shows on a fresh install until setShowMonitorNew(false) is
        // called.
        return sp().getBoolean("showMonitorNew", true);
    }

    public void setShowMonitorNew(boolean show) {
        sp().edit().putBoolean("showMonitorNew", show).commit();
    }

    /** How many classes the account is in. */
    public void setClassHasJoin(int count) {
        sp().edit().putInt("classHasJoin", count).commit();
    }

    /** The account's credit as the campus API last gave it. */
    public int getUserCredit() {
        return sp().getInt("userCredit", 0);
    }

    public void setUserCredit(int credit) {
        sp().edit().putInt("userCredit", credit).commit();
    }

    /** Whether "my credit" still carries its new-mark (until it is first opened). */
    public boolean isShowCreditNew() {
        // Like showMonitorNew, this is true until cleared; the other new-marks here default to
        // false.
        return sp().getBoolean("showCreditNew", true);
    }

    public void setShowCreditNew(boolean show) {
        sp().edit().putBoolean("showCreditNew", show).commit();
    }

    public void setCityWeatherAndTime(String text) {
        sp().edit().putString("cityWeatherAndTime", text).commit();
    }

    /** The id this device is known by to the push service. */
    public String getPushUserId() {
        return sp().getString("pushUserId", "");
    }

    public void setSchoolType(int type) {
        sp().edit().putInt("schoolType", type).commit();
    }

    /** Whether the main screen's guide has been seen. */
    public boolean getIsMaskingMain() {
        return sp().getBoolean("maskingMain", false);
    }

    public void setIsMaskingMain(boolean seen) {
        sp().edit().putBoolean("maskingMain", seen).commit();
    }

    /** Whether the growth guide has been seen. */
    public boolean getGrowthMasking() {
        return sp().getBoolean("growthMasking", false);
    }

    public void setGrowthMasking(boolean seen) {
        sp().edit().putBoolean("growthMasking", seen).commit();
    }
}
