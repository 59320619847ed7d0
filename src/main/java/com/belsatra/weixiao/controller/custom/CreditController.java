/*
 * Fetches the account's credit from the campus API and hands it to the caller's callback as a
 * CreditRulesEntity; a refusal, a missing message object and a network error all reach it as null.
 */
package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.CreditRulesEntity;

import org.json.JSONObject;

/**
 * The account's credit (points) on the campus API.
 */
public class CreditController extends BaseController {

    /**
     * Each call returns a new controller, not a shared one.
     */
    public static CreditController newInstance() {
        return new CreditController();
    }

    /** The callback gets the account's CreditRulesEntity, or null when it could not be had. */
    public void getMyCredit(final SimpleCallback callback) {
        mCoreEngine.campus("getMyCredit", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject credit = response.optJSONObject("message");
                // A true result alone is not enough: if "message" is a string or absent,
                // optJSONObject gives null and the caller gets null too.
                if (response.optBoolean("result") && credit != null) {
                    onCallback(callback, JsonUtils.jsonToBean(credit.toString(), CreditRulesEntity.class));
                } else {
                    onCallback(callback, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }
}
