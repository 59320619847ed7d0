/*
 * Requests the V-coin information from the address in MainConfig through the shared engine and
 * returns it to the caller as a WeiKeMoneyEntity.
 */
package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.WeiKeMoneyEntity;

import org.json.JSONObject;

/**
 * Controller for the light courses' V-coin requests.
 */
public class WeiKeController extends BaseController {

    private static WeiKeController controller;

    public static WeiKeController getInstance() {
        if (controller == null) {
            controller = new WeiKeController();
        }
        return controller;
    }

    /** The V-coin page's address as a WeiKeMoneyEntity; null when refused, the VolleyError when failed. */
    public void getVInfo(final SimpleCallback callback) {
        mCoreEngine.getVInfo(MainConfig.weikeUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject message = response.optJSONObject("message");
                // Success is judged by isSuccess on the raw response text and also needs a
                // "message" object; only that object, not the whole response, is parsed.
                onCallback(callback, isSuccess(response.toString()) && message != null
                        ? JsonUtils.jsonToBean(message.toString(), WeiKeMoneyEntity.class) : null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike a refusal, a failure passes the VolleyError itself, so callers check the
                // type before casting.
                onCallback(callback, error);
            }
        });
    }
}
