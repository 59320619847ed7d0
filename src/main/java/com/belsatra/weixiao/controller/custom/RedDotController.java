package com.belsatra.weixiao.controller.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;

import org.json.JSONObject;

import java.util.Iterator;
import com.belsatra.weixiao.view.activity.MainTabActivity;
import com.belsatra.weixiao.controller.utils.StringUtil;
import android.content.Intent;

/**
 * Which parts of the app have news for the account: the campus API's "getRedDots" answers a flag
 * per part, kept in the "red_dots" preferences; each xxxHasNew() reads its part's flag.
 */
public class RedDotController extends BaseController {

    private static RedDotController instance;

    public static synchronized RedDotController getInstance() {
        if (instance == null) {
            instance = new RedDotController();
        }
        return instance;
    }

    /**
     * The preferences are fetched on every call, so each read sees what the last getRedDots() or
     * clear() committed.
     */
    SharedPreferences sp() {
        return MainApplication.getContext().getSharedPreferences("red_dots", Context.MODE_PRIVATE);
    }

    /** Asks the server which parts have news and keeps the flags. */
    public void getRedDots() {
        mCoreEngine.campus("getRedDots", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject flags = response.optJSONObject("message");
                // Only a successful answer with a "message" object changes flags. A part the
                // answer does not name keeps its old flag, so it is never reset to false here.
                if (response.optBoolean("result") && flags != null) {
                    SharedPreferences.Editor editor = sp().edit();
                    for (Iterator<String> keys = flags.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // optBoolean gives false for any value that is neither a boolean nor the
                        // text "true" or "false".
                        editor.putBoolean(key, flags.optBoolean(key));
                    }
                    // commit() writes before it returns, so a read right after sees every flag of
                    // this answer.
                    editor.commit();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /** Marks the part as read here and on the server. */
    void clear(String part, Object... keyValues) {
        // The local flag of the whole part is cleared at once, whatever mid, cid or tid narrows it
        // on the server. Server failures are ignored, so a later getRedDots() may set the flag
        // again.
        sp().edit().putBoolean(part, false).commit();
        // The part pair goes first, then the caller's pairs in order. For example, clear("circle",
        // "tid", 5) sends "part", "circle", "tid", 5. keyValues must therefore come as key, value
        // pairs.
        Object[] withPart = new Object[keyValues.length + 2];
        withPart[0] = "part";
        withPart[1] = part;
        System.arraycopy(keyValues, 0, withPart, 2, keyValues.length);
        mCoreEngine.campus("clearRedDot", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, withPart);
    }

    /** Marks the school's modules of that type as read (tid 0: the whole module). */
    public void clearSchoolModuleNewByType(long midType, int tid) {
        // The "mid_type" key, not "mid", tells the server that midType names a type of module.
        clear("schoolModule", "mid_type", midType, "tid", tid);
    }

    /** Marks the school's module mid as read (tid 0: the whole module). */
    public void clearSchoolModuleNew(long mid, int tid) {
        clear("schoolModule", "mid", mid, "tid", tid);
    }

    /** Marks the module mid of class cid as read (tid 0: the whole module). */
    public void clearClassModuleNew(long mid, long cid, long tid) {
        clear("classModule", "mid", mid, "cid", cid, "tid", tid);
    }

    /** Marks the circle's new messages as read (tid 0: all of them). */
    public void clearCircleNew(int tid) {
        clear("circle", "tid", tid);
    }

    /** Whether the management tab's applications have news. */
    public boolean exploreHasNew() {
        return sp().getBoolean("explore", false);
    }

    /** Whether the school circle has news for the account. */
    public boolean CircleHasNew() {
        return sp().getBoolean("circle", false);
    }

    /** Whether the account's classes have news. */
    public boolean classesHasNew() {
        return sp().getBoolean("classes", false);
    }

    /** Whether the growth space has news. */
    public boolean growthHasNew() {
        return sp().getBoolean("growth", false);
    }

    /** Shows the count on the launcher's icon of the app. */
    public void sendBadgeNumber(String number) {
        Context context = MainApplication.getContext();
        // Only receivers of this action get the count; a launcher that does not listen for it
        // shows none.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // An empty count sends 0. Any other text must be a decimal integer.
        intent.putExtra("badge_count", StringUtil.isEmpty(number) ? 0 : Integer.parseInt(number));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", MainTabActivity.class.getName());
        context.sendBroadcast(intent);
    }
}
