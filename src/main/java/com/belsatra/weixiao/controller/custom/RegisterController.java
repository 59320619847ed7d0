package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.StringUtil;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.jentity.AccountEntity;

import org.json.JSONObject;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import com.belsatra.weixiao.view.activity.classes.JoinClassListActivity;
import com.belsatra.weixiao.view.activity.me.PersonalInfoActivity;
import com.belsatra.weixiao.model.jentity.SchoolTypeEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.controller.utils.JsonUtils;

/**
 * The signed-in account: fetching and saving its profile on the campus API, and which screen
 * joining a class leads to.
 */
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
        keepAccount("getProfile", callback);
    }

    /** Sends the campus operation op and keeps the account it answers, which the callback gets (null when none came). */
    private void keepAccount(String op, final SimpleCallback callback, Object... keyValues) {
        // Every path calls back exactly once: with the account, or with null on a refusal, a
        // missing "message" or a network error.
        mCoreEngine.campus(op, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject account = response.optJSONObject("message");
                if (response.optBoolean("result") && account != null) {
                    // The answer is stored before the callback runs, and the callback gets what
                    // AccountController.getAccount() returns after that.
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
        }, keyValues);
    }

    /**
     * A parent or student joins a class once the student is registered: with a student number the
     * intent opens the class list to join, without one the profile is to be completed first.
     */
    public void checkRecord(FragmentActivity activity, Intent intent, int requestCode) {
        String number = AccountController.getAccount().student_number;
        // "0" counts as no student number, the same as empty; both send the user to complete the
        // profile.
        if (!StringUtil.isEmpty(number) && !"0".equals(number)) {
            // The caller's intent is reused: its extras travel on and only its target changes.
            intent.setClass(activity, JoinClassListActivity.class);
            activity.startActivityForResult(intent, requestCode);
        } else {
            gotoUpdateProfile(activity, intent, requestCode);
        }
    }

    /** Opens the account's profile to complete it, with the intent's extras, for requestCode. */
    public void gotoUpdateProfile(Activity activity, Intent intent, int requestCode) {
        intent.setClass(activity, PersonalInfoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Whether the account's school keeps its classes by grade (year). */
    public boolean hasGrade() {
        try {
            // The stored account JSON is parsed on every call. No account yet, unreadable JSON or
            // a missing key all give false.
            return new JSONObject(ConfigDao.getInstance().getAccountJson()).optBoolean("hasGrade");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Saves the account's field (such as "spacenote", the personal intro) on the campus API and keeps
     * the account it answers; the callback gets the AccountEntity, or null when it was not saved.
     */
    public void editProfile(String field, String value, SimpleCallback callback) {
        // The pairs sent are "field", field and "value", value.
        keepAccount("editProfile", callback, "field", field, "value", value);
    }

    /**
     * Asks whether the account may stay signed in on this device (pushUserId): the callback gets a
     * SchoolTypeEntity when it may, a ResultEntity with the reason when it may not, null on failure.
     */
    public void checkIsAllowedLogin(String pushUserId, final SimpleCallback callback) {
        mCoreEngine.campus("checkIsAllowedLogin", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Callers tell the outcomes apart by the type of the object they get.
                if (response.optBoolean("result")) {
                    onCallback(callback, JsonUtils.jsonToBean(response.optString("message"), SchoolTypeEntity.class));
                } else {
                    // On refusal the whole answer, not its "message", is parsed, so the reason
                    // comes from the top-level fields.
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
