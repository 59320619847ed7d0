/*
 * Asks the campus API about the account's message center and hands the caller one of three kinds
 * of result, so callers branch on the type they get back.
 */
package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.model.jentity.SystemMessageNewEntity;

import org.json.JSONObject;

/** The system messages of the account's message center. */
public class SystemMessageController extends BaseController {

    private static SystemMessageController instance;

    public static synchronized SystemMessageController getInstance() {
        if (instance == null) {
            instance = new SystemMessageController();
        }
        return instance;
    }

    /**
     * The newest message's id and the count of messages newer than id (SystemMessageNewEntity); a
     * ResultEntity when refused, null when the server cannot be reached.
     */
    public void getMessageCenter(long id, final SimpleCallback callback) {
        mCoreEngine.campus("getMessageCenter", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject message = response.optJSONObject("message");
                // Success needs both a true "result" and a "message" object; e.g. {"result":true}
                // with no message still goes to the ResultEntity branch, parsed from the whole
                // response.
                if (response.optBoolean("result") && message != null) {
                    onCallback(callback, JsonUtils.jsonToBean(message.toString(), SystemMessageNewEntity.class));
                } else {
                    onCallback(callback, JsonUtils.jsonToBean(response.toString(), ResultEntity.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a failed request gives null, which sets it apart from a server refusal.
                onCallback(callback, null);
            }
        }, "id", id);
    }
}
