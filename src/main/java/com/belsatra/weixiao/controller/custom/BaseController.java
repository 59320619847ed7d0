/*
 * Gives the request controllers one shared CoreEngine, a callback call that skips a null callback,
 * and the JSON success check, so they answer callers alike.
 */
package com.belsatra.weixiao.controller.custom;

import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.volley.CoreEngine;

public class BaseController {

    protected CoreEngine mCoreEngine = CoreEngine.getInstance();

    protected void onCallback(SimpleCallback callback, Object object) {
        if (callback != null) {
            callback.onCallback(object);
        }
    }

    protected boolean isSuccess(String json) {
        return JsonUtils.isSuccess(json);
    }
}
