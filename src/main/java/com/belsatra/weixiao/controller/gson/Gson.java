package com.belsatra.weixiao.controller.gson;

/**
 * The app's JSON mapper, handing on to Google's Gson.
 */
public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
