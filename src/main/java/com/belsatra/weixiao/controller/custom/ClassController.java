package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.UploadTask;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.jentity.ClassFragmentEntityV3;
import com.belsatra.weixiao.model.jentity.ClassPreviewNewsEntity;
import com.belsatra.weixiao.model.jentity.ClassSettingEntity;
import com.belsatra.weixiao.model.jentity.MyClassListEntity;
import com.belsatra.weixiao.model.jentity.ParentQuitClassEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;

import org.json.JSONObject;

/**
 * The account's classes on the campus API. Each callback gets the answer's entity, a ResultEntity when
 * the server refused (with its message), or null when there was no answer.
 */
public class ClassController extends BaseController {

    private static ClassController instance;

    public static synchronized ClassController getInstance() {
        if (instance == null) {
            instance = new ClassController();
        }
        return instance;
    }

    /**
     * Every failed request gives null, with no reason, the same as an unreadable upload answer.
     */
    private Response.ErrorListener error(final SimpleCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        };
    }

    /** The answer's message as a T, or the refusal as a ResultEntity. */
    private <T> Response.Listener<JSONObject> bean(final Class<T> type, final SimpleCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing "result" counts as a refusal.
                if (response.optBoolean("result")) {
                    // The message is passed on as its json text, whether it is an object or an
                    // array.
                    onCallback(callback, JsonUtils.jsonToBean(String.valueOf(response.opt("message")), type));
                } else {
                    onCallback(callback, new ResultEntity(false, response.optString("message")));
                }
            }
        };
    }

    private Response.Listener<JSONObject> result(final SimpleCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success and refusal both become a ResultEntity, so callers read its flag rather
                // than test for null.
                onCallback(callback, new ResultEntity(response.optBoolean("result"), response.optString("message")));
            }
        };
    }

    /** The account's classes and pending applications (async: a refresh rather than the first load). */
    public void getMyClassList(boolean async, SimpleCallback callback) {
        // async is not sent, so a refresh and a first load make the same request.
        mCoreEngine.campus("getMyClassList", bean(MyClassListEntity.class, callback), error(callback));
    }

    public void getMyClassDetailV3(long cid, SimpleCallback callback) {
        mCoreEngine.campus("getMyClassDetailV3", bean(ClassFragmentEntityV3.class, callback), error(callback), "cid", cid);
    }

    /** size news of class cid from the start-th on. */
    public void getClassNews(String cid, int start, int size, SimpleCallback callback) {
        // cid goes out as text here, where the other requests send it as a number.
        mCoreEngine.campus("getClassNews", bean(ClassPreviewNewsEntity.class, callback), error(callback),
                "cid", cid, "start", start, "size", size);
    }

    /** A teacher leaves class cid. */
    public void quitClass(long cid, SimpleCallback callback) {
        mCoreEngine.campus("quitClass", result(callback), error(callback), "cid", cid);
    }

    /** The student studentNumberId (with the family bound to it) leaves class cid. */
    public void parentQuitClass(long studentNumberId, long cid, final SimpleCallback callback) {
        mCoreEngine.campus("parentQuitClass", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A message object carries the error flag and its alert. A plain text message is
                // taken as an error with that text.
                JSONObject message = response.optJSONObject("message");
                ParentQuitClassEntity.MessageBean bean = message != null
                        ? new ParentQuitClassEntity.MessageBean(message.optBoolean("error"), message.optString("alert"))
                        : new ParentQuitClassEntity.MessageBean(true, response.optString("message"));
                // The top-level result flag is kept beside the message, so both must be read.
                onCallback(callback, new ParentQuitClassEntity(response.optBoolean("result"), bean));
            }
        }, error(callback), "studentNumberId", studentNumberId, "cid", cid);
    }

    /** Withdraws the pending application id to class cid. */
    public void cancelApply(long cid, long id, SimpleCallback callback) {
        mCoreEngine.campus("cancelApply", result(callback), error(callback), "cid", cid, "id", id);
    }

    /** The settings of class cid, as the account uid (its master) edits them. */
    public void getClassSetting(long cid, long uid, SimpleCallback callback) {
        mCoreEngine.campus("getClassSetting", bean(ClassSettingEntity.class, callback), error(callback),
                "cid", cid, "uid", uid);
    }

    /** Saves one setting (key) of class cid: tagname, note, class_year, class_type (its key) or joinperm. */
    public void setClassSetting(long cid, String key, String value, SimpleCallback callback) {
        // The setting's key goes out under the name "field".
        mCoreEngine.campus("setClassSetting", result(callback), error(callback), "cid", cid, "field", key, "value", value);
    }

    /** Uploads the picture at path as the avatar of class cid. */
    public void setClassAvatar(long cid, long uid, String path, final SimpleCallback callback) {
        // Start, progress and cancel are ignored, so a cancelled upload never reaches the
        // callback.
        mCoreEngine.upload("setClassAvatar", new String[]{path}, new UploadTask.UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(Integer... progress) {
            }

            @Override
            public void onFinished(String answer) {
                // An answer that is not a JSON object gives null, like a failed request.
                try {
                    JSONObject response = new JSONObject(answer);
                    onCallback(callback, new ResultEntity(response.optBoolean("result"), response.optString("message")));
                } catch (Exception e) {
                    onCallback(callback, null);
                }
            }

            @Override
            public void onCancelled() {
            }
        }, "cid", cid, "uid", uid);
    }
}
