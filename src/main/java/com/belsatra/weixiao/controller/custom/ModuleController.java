package com.belsatra.weixiao.controller.custom;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belsatra.weixiao.MainApplication;
import com.google.gson.Gson;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.CircleModuleEntity;
import com.belsatra.weixiao.model.jentity.ExploreModuleEntity;
import com.belsatra.weixiao.model.jentity.ModuleEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.model.jentity.SchoolFragmentEntityV3;
import com.belsatra.weixiao.model.jentity.SchoolFragmentPreviewNews;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The school's modules as the campus API gives them.
 */
public class ModuleController extends BaseController {

    private static ModuleController instance;
    /**
     * Null until the first successful getClassConfig answer. Each later answer replaces it whole.
     */
    private ArrayList<ModuleEntity> list;

    public static synchronized ModuleController getInstance() {
        if (instance == null) {
            instance = new ModuleController();
        }
        return instance;
    }

    /**
     * The management tab's applications: the callback gets a list of three lists of
     * ExploreModuleEntity (common, office and school applications; a group the answer leaves null
     * stays null), or null when they could not be had. async: asked by a refresh rather than a
     * first load; the answer is the same.
     */
    public void getExploreModule(boolean async, final SimpleCallback callback) {
        mCoreEngine.campus("getExploreModule", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray message = response.optJSONArray("message");
                // A message that is not an array leaves groups null, and that is handled as a
                // refusal below.
                ExploreModuleEntity[][] groups = message == null ? null
                        : JsonUtils.jsonToBean(message.toString(), ExploreModuleEntity[][].class);
                // Exactly three groups are required. Any other count gives null, the same as a
                // failure.
                if (!response.optBoolean("result") || groups == null || groups.length != 3) {
                    onCallback(callback, null);
                    return;
                }
                ArrayList<ArrayList<ExploreModuleEntity>> list = new ArrayList<>();
                for (ExploreModuleEntity[] group : groups) {
                    // A null group stays in its place, so index 0 is always common, 1 office and 2
                    // school.
                    list.add(group == null ? null : new ArrayList<>(Arrays.asList(group)));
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

    /**
     * Unlike getExploreModule, a refusal here gives a ResultEntity, and only a failed request
     * gives null.
     */
    private Response.Listener<JSONObject> answer(final SimpleCallback callback, final Class<?> type) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // opt("message") may be an object, an array or text. toString gives its json for
                // the first two.
                if (response.optBoolean("result") && response.opt("message") != null) {
                    onCallback(callback, JsonUtils.jsonToBean(response.opt("message").toString(), type));
                } else {
                    onCallback(callback, JsonUtils.jsonToBean(response.toString(), ResultEntity.class));
                }
            }
        };
    }

    private Response.ErrorListener failure(final SimpleCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        };
    }

    /** The school tab: its modules, the newest photos and the first page of news (SchoolFragmentEntityV3). */
    public void getSchoolFragmentDataV3(SimpleCallback callback) {
        mCoreEngine.campus("getSchoolFragmentDataV3", answer(callback, SchoolFragmentEntityV3.class), failure(callback));
    }

    /** The page of news from start with at most size items (SchoolFragmentPreviewNews). */
    public void getSchoolNewsListV3(int start, int size, SimpleCallback callback) {
        mCoreEngine.campus("getSchoolNewsListV3", answer(callback, SchoolFragmentPreviewNews.class), failure(callback),
                "start", start, "size", size);
    }

    /** The modules last fetched; null until they arrive, in which case they are asked for. */
    public List<ModuleEntity> getList() {
        // The first call returns null and starts a fetch with notify. The modules then arrive by
        // the ACTION_MODULE_CHANGED broadcast. Each call made before they arrive starts another
        // fetch.
        if (list == null) {
            getClassConfigFromNet(true);
        }
        return list;
    }

    /** Fetches the modules and keeps them; with notify, broadcasts ACTION_MODULE_CHANGED with them as "list". */
    public void getClassConfigFromNet(final boolean notify) {
        mCoreEngine.campus("getClassConfig", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A refusal keeps the previous list and sends no broadcast.
                if (response.optBoolean("result") && response.optJSONArray("message") != null) {
                    list = new ArrayList<>(Arrays.asList(JsonUtils.jsonToBean(
                            response.optJSONArray("message").toString(), ModuleEntity[].class)));
                    if (notify) {
                        // Receivers must listen for this exact action on the local manager.
                        Intent intent = new Intent("ACTION_MODULE_CHANGED");
                        intent.putExtra("list", list);
                        LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // A failure is ignored, so the list stays as it was and getList asks again while it is
            // null.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
