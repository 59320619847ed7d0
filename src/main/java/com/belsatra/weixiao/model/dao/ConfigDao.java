package com.belsatra.weixiao.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsatra.weixiao.MainApplication;

/**
 * The signed-in account and the device's settings, kept in the "config" preferences.
 */
public class ConfigDao {

    private static ConfigDao instance;

    public static synchronized ConfigDao getInstance() {
        if (instance == null) {
            instance = new ConfigDao();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return MainApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public String getCityWeatherAndTime() {
        return sp().getString("cityWeatherAndTime", "");
    }

    public float getDensity() {
        return sp().getFloat("density", MainApplication.getContext().getResources().getDisplayMetrics().density);
    }

    public boolean isBureau() {
        return sp().getBoolean("bureau", false);
    }

    public String getAvatarUrl() {
        return sp().getString("avatarUrl", "");
    }
}
