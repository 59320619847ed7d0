package com.belsatra.weixiao.controller.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

/**
 * The campus API answers {"result":true,"message":...}.
 */
public class JsonUtils {

    /**
     * One Gson instance is shared by all calls; Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    /** The bean of that class that the JSON text maps to, or null when the text is no such JSON. */
    public static <T> T jsonToBean(String json, Class<T> beanClass) {
        // Any parse failure returns null instead of throwing.
        try {
            return GSON.fromJson(json, beanClass);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(List<?> list) {
        return GSON.toJson(list);
    }

    public static boolean isSuccess(String json) {
        try {
            // Text that is not JSON, or a missing or non-boolean "result", reads as false.
            return new JSONObject(json).optBoolean("result", false);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getMessage(String json) {
        try {
            // A non-string "message" comes back as its JSON text; a missing one as "".
            return new JSONObject(json).optString("message", "");
        } catch (Exception e) {
            return "";
        }
    }
}
