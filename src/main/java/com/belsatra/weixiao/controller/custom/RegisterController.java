package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.model.jentity.SchoolTypeEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.AccountEntity;

import org.json.JSONObject;

public class RegisterController extends BaseController {

    private static RegisterController instance;

    public static synchronized RegisterController getInstance() {
        if (instance == null) {
            instance = new RegisterController();
        }
        return instance;
    }

    /** Whether the registered account belongs to an education bureau rather than a school. */
    public boolean isBureau() {
        return ConfigDao.getInstance().isBureau();
    }

    /**
     * Fetches the account from the campus API and keeps it; the callback gets the AccountEntity, or
     * null when it could not be had.
     */
    public void getProfile(final SimpleCallback callback) {
        mCoreEngine.campus("getProfile", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject account = response.optJSONObject("message");
                if (response.optBoolean("result") && account != null) {
                    ConfigDao.getInstance().setAccountJson(account.toString());
                    onCallback(callback, AccountController.getAccount());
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
     * Asks whether the account may stay signed in on this device (pushUserId): the callback gets a
     * SchoolTypeEntity when it may, a ResultEntity with the reason when it may not, null on failure.
     */
    public void checkIsAllowedLogin(String pushUserId, final SimpleCallback callback) {
        mCoreEngine.campus("checkIsAllowedLogin", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("result")) {
                    onCallback(callback, JsonUtils.jsonToBean(response.optString("message"), SchoolTypeEntity.class));
                } else {
                    onCallback(callback, JsonUtils.jsonToBean(response.toString(), ResultEntity.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        }, "push_user_id", pushUserId);
    }
}
