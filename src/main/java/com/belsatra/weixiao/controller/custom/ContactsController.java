package com.belsatra.weixiao.controller.custom;

import com.google.gson.Gson;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.ContactsPersonEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The contacts tree from the campus API. The callback gets an ArrayList of ContactsPersonEntity,
 * or the server's message when it refuses, or null when there is no answer.
 */
public class ContactsController extends BaseController {

    /** The school's contacts; withGroups also brings the group chats. */
    public void getContacts(boolean withGroups, SimpleCallback callback) {
        // The server takes the flag as 1 or 0.
        load("getContacts", callback, "group", withGroups ? 1 : 0);
    }

    /** The contacts of the other school. */
    public void getOtherSchoolContacts(SimpleCallback callback) {
        load("getOtherSchoolContacts", callback);
    }

    private void load(String op, final SimpleCallback callback, Object... keyValues) {
        mCoreEngine.campus(op, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray message = response.optJSONArray("message");
                // Needs both a true result and an array message. An object message is handled as a
                // refusal.
                if (response.optBoolean("result") && message != null) {
                    // Copied into an ArrayList because Arrays.asList is fixed in size, so callers
                    // may add and remove.
                    onCallback(callback, new ArrayList<ContactsPersonEntity>(Arrays.asList(
                            new Gson().fromJson(message.toString(), ContactsPersonEntity[].class))));
                } else {
                    // The callback gets a String here, empty when the answer has no "message".
                    onCallback(callback, response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Null only for a failed request. A refusal is the String above.
                onCallback(callback, null);
            }
        }, keyValues);
    }
}
