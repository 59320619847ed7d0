package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.ExploreModuleEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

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
     * The management tab's applications: the callback gets a list of three lists of
     * ExploreModuleEntity (common, office and school applications), or null when they could not be
     * had. async: asked by a refresh rather than a first load; the answer is the same.
     */
    public void getExploreModule(boolean async, final SimpleCallback callback) {
        mCoreEngine.campus("getExploreModule", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray message = response.optJSONArray("message");
                ExploreModuleEntity[][] groups = message == null ? null
                        : JsonUtils.jsonToBean(message.toString(), ExploreModuleEntity[][].class);
                if (!response.optBoolean("result") || groups == null || groups.length != 3) {
                    onCallback(callback, null);
                    return;
                }
                ArrayList<ArrayList<ExploreModuleEntity>> list = new ArrayList<>();
                for (ExploreModuleEntity[] group : groups) {
                    list.add(new ArrayList<>(Arrays.asList(group)));
                }
                onCallback(callback, list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }
}
