/*
 * Fetches the school's special activity through the shared campus engine and hands the caller a
 * parsed entity or null, with one shared instance serving every caller.
 */
package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.SpecialActivityEntity;

import org.json.JSONObject;

/**
 * The school's special activities (the campus API's "getSpecialActivity").
 */
public class SpecialActivityController extends BaseController {

    private static SpecialActivityController instance;

    /**
     * Synchronized so that two threads asking at once still get the same instance; the first call
     * creates it.
     */
    public static synchronized SpecialActivityController getInstance() {
        if (instance == null) {
            instance = new SpecialActivityController();
        }
        return instance;
    }

    /** The callback gets the SpecialActivityEntity, or null when it could not be had. */
    public void getSpecialActivityInfo(final SimpleCallback callback) {
        mCoreEngine.campus("getSpecialActivity", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole response, not only its "message" part, is parsed into
                // SpecialActivityEntity; a false or missing "result" gives null, the same value a
                // failed request gives.
                onCallback(callback, response.optBoolean("result")
                        ? JsonUtils.jsonToBean(response.toString(), SpecialActivityEntity.class) : null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }
}
