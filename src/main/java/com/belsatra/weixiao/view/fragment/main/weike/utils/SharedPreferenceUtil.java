package com.belsatra.weixiao.view.fragment.main.weike.utils;

import android.content.Context;

/**
 * The light courses' saved values, kept in the "weike" preferences.
 */
public class SharedPreferenceUtil {

    public static void setSharedStringData(Context context, String key, String value) {
        // apply() writes to disk in the background; the new value can be read at once.
        context.getSharedPreferences("weike", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
