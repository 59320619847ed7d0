package com.belsatra.weixiao.controller.custom;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.UserProfileMiniEntity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The names and avatars that chats show, kept in memory. A profile not yet known is asked of the
 * campus API ("getProfileMini"); once it is there, the local broadcast "ACTION_PROFILE_CHANGED"
 * carries it as "entity".
 */
public class UserProfileController extends BaseController {

    private static UserProfileController instance;
    /**
     * Keys are "uid_gid_sid": user 12 of school 3 is "12_0_3". The map is guarded by this object's
     * lock.
     */
    private final Map<String, UserProfileMiniEntity> cache = new HashMap<>();

    public static synchronized UserProfileController getInstance() {
        if (instance == null) {
            instance = new UserProfileController();
        }
        return instance;
    }

    /** The profile of user uid (gid 0) or of group gid, of school sid; its name is empty until it is loaded. */
    public synchronized UserProfileMiniEntity getProfile(long uid, long gid, long sid) {
        final String key = uid + "_" + gid + "_" + sid;
        UserProfileMiniEntity entity = cache.get(key);
        if (entity != null) {
            return entity;
        }
        // A blank entity is cached before the request is sent. Repeated calls while it loads
        // return the same object and send no second request.
        final UserProfileMiniEntity profile = new UserProfileMiniEntity();
        profile.uid = uid;
        profile.gid = gid;
        profile.sid = sid;
        profile.name = "";
        cache.put(key, profile);
        mCoreEngine.campus("getProfileMini", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject message = response.optJSONObject("message");
                if (response.optBoolean("result") && message != null) {
                    // This fills the very object already returned, so holders see the name once it
                    // loads. The broadcast tells them to redraw.
                    profile.name = message.optString("name");
                    profile.avatar = message.optString("avatar");
                    Intent intent = new Intent("ACTION_PROFILE_CHANGED");
                    intent.putExtra("entity", profile);
                    LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
                } else {
                    // On refusal the key is dropped, so the next getProfile asks again. The entity
                    // already handed out keeps its empty name.
                    forget(key);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forget(key);
            }
        }, "uid", uid, "gid", gid, "sid", sid);
        return profile;
    }

    private synchronized void forget(String key) {
        cache.remove(key);
    }
}
