package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.controller.gson.Gson;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.CircleModuleEntity;

import org.json.JSONObject;

/**
 * The school's modules as the campus API gives them.
 */
public class ModuleController extends BaseController {

    private static ModuleController instance;

    public static synchronized ModuleController getInstance() {
        if (instance == null) {
            instance = new ModuleController();
        }
        return instance;
    }

    /**
     * The school circle's module: the callback gets a CircleModuleEntity, or null when it could not
     * be had. async: asked by a refresh rather than a first load; the answer is the same.
     */
    public void getCircleModule(boolean async, final SimpleCallback callback) {
        mCoreEngine.campus("getCircleModule", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject message = response.optJSONObject("message");
                if (response.optBoolean("result") && message != null) {
                    onCallback(callback, new Gson().fromJson(message.toString(), CircleModuleEntity.class));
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
