/*
 * Asks the server for the newest version on each doCheckUpdate call, then compares its versionCode
 * with the installed one on the main thread. A higher code opens a two-button dialog on the held
 * activity. An equal or lower code shows a toast only when showLatest is set. Request failures are
 * dropped, so even an explicit check shows nothing when the request fails.
 */
package com.belsatra.weixiao.controller.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belsatra.weixiao.controller.volley.CoreEngine;
import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.view.customview.CustomDialog;

import org.json.JSONObject;

/**
 * Asks the campus API ("checkUpdate") for the newest version of the app; a newer one is offered in
 * a dialog whose button opens its download page.
 */
public class CheckUpdateUtils {

    private final Activity activity;

    public CheckUpdateUtils(Activity activity) {
        this.activity = activity;
    }

    /** showLatest: also say so when this version is the newest. */
    public void doCheckUpdate(final boolean showLatest) {
        CoreEngine.getInstance().campus("checkUpdate", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final JSONObject version = response.optJSONObject("message");
                // The answer arrives asynchronously and the activity may have closed in the
                // meantime, so a finishing activity gets no dialog.
                if (version == null || activity.isFinishing()) {
                    return;
                }
                // Example: a server code of 12 against an installed 11 offers the update, while 11
                // against 11 falls to the showLatest branch.
                if (version.optInt("versionCode") > AppUtils.getVersionCode()) {
                    CustomDialog.createCustomDialogCommon(activity, "发现新版本" + version.optString("versionName") + "\n"
                            + version.optString("note"), "立即更新", "以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the first (update) button opens the version's url, and either
                            // button dismisses the dialog.
                            if (which == CustomDialog.FIRST_BUTTON_CLICK) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.optString("url"))));
                            }
                            dialog.dismiss();
                        }
                    }).show();
                } else if (showLatest) {
                    ToastUtil.showShortToast("已是最新版本");
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, even when showLatest asked for feedback.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, "versionCode", AppUtils.getVersionCode());
    }
}
