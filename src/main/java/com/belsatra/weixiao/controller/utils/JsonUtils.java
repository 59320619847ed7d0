package com.belsatra.weixiao.controller.utils;

import org.json.JSONObject;

/**
 * The campus API answers {"result":true,"message":...}.
 */
public class JsonUtils {

    public static boolean isSuccess(String json) {
        try {
            return new JSONObject(json).optBoolean("result", false);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getMessage(String json) {
        try {
            return new JSONObject(json).optString("message", "");
        } catch (Exception e) {
            return "";
        }
    }
}
