package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.CircleAdEntity;
import com.belsatra.weixiao.model.jentity.CircleEntity;
import com.belsatra.weixiao.model.jentity.CircleReplyListEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;

import org.json.JSONObject;

/**
 * The school circle: its ads, its pages (whole school for cid 0, else one class) and replies. Each
 * callback gets the entity, a ResultEntity when the server refused, or the VolleyError.
 */
public class CircleController extends BaseController {

    public void getAdvertisement(long cid, final SimpleCallback callback) {
        // The ad is mapped from the whole answer; pages and replies come from its "message".
        mCoreEngine.getCircleAd(cid, listener(callback, CircleAdEntity.class, false), errorListener(callback));
    }

    public void getCircle(long cid, int start, int size, final SimpleCallback callback) {
        mCoreEngine.getCircle(cid, start, size, listener(callback, CircleEntity.class, true), errorListener(callback));
    }

    public void reply(long cid, long tid, String content, final SimpleCallback callback) {
        mCoreEngine.circleReply(cid, tid, content, listener(callback, CircleReplyListEntity.class, true),
                errorListener(callback));
    }

    /** A success maps the answer (its "message" when inMessage) to the bean; a refusal to a ResultEntity. */
    private Response.Listener<JSONObject> listener(final SimpleCallback callback, final Class<?> beanClass,
            final boolean inMessage) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String json = response.toString();
                // A refusal is tested on the whole answer, before anything is mapped.
                if (!isSuccess(json)) {
                    onCallback(callback, JsonUtils.jsonToBean(json, ResultEntity.class));
                } else {
                    // optString gives an object or array message as its json text.
                    onCallback(callback, JsonUtils.jsonToBean(inMessage ? response.optString("message") : json, beanClass));
                }
            }
        };
    }

    private Response.ErrorListener errorListener(final SimpleCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError itself is passed on, so callers tell a failure from a refusal by
                // its type.
                onCallback(callback, error);
            }
        };
    }
}
