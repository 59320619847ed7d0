/*
 * Loads a student's growth main page from the campus API and keeps the last good answer in the
 * "growth" preferences, keyed by student number, so getGrowthDataFromFDao can show it without the
 * network. Only an answer with a true result and a message object is cached; a refusal becomes a
 * ResultEntity and a network failure passes the VolleyError on.
 */
package com.belsatra.weixiao.controller.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.GrowthMainV2Entity;
import com.belsatra.weixiao.model.jentity.ResultEntity;

import org.json.JSONObject;

/**
 * The growth space's requests.
 */
public class GrowthController extends BaseController {

    /**
     * Looked up each time from the application context; the same file backs both the saving and
     * the reading.
     */
    private SharedPreferences growthSp() {
        return MainApplication.getContext().getSharedPreferences("growth", Context.MODE_PRIVATE);
    }

    /**
     * The student's growth main page: the callback gets a GrowthMainV2Entity (also kept on the
     * device), a ResultEntity when the server refused, or the VolleyError.
     */
    public void getGrowthMainData(final long number, final SimpleCallback callback) {
        mCoreEngine.campus("getGrowthMainData", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject message = response.optJSONObject("message");
                if (response.optBoolean("result") && message != null) {
                    // Saved before parsing under "main_" plus the number, e.g. "main_1024" for
                    // student 1024; commit writes it synchronously before the callback runs.
                    growthSp().edit().putString("main_" + number, message.toString()).commit();
                    onCallback(callback, JsonUtils.jsonToBean(message.toString(), GrowthMainV2Entity.class));
                } else {
                    onCallback(callback, JsonUtils.jsonToBean(response.toString(), ResultEntity.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, error);
            }
        }, "student_number_id", number);
    }

    /** The student's growth main page as last received on this device, or null. */
    public GrowthMainV2Entity getGrowthDataFromFDao(long number) {
        // Reads the same key the request writes; null when this student was never loaded on this
        // device.
        String json = growthSp().getString("main_" + number, null);
        return json == null ? null : JsonUtils.jsonToBean(json, GrowthMainV2Entity.class);
    }
}
