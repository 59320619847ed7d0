package com.belsatra.weixiao.controller.utils;

/**
 * The answer of an asynchronous call: the parsed result, or null / an error when it failed.
 */
public interface SimpleCallback {
    /**
     * The caller casts object to the type the call produces.
     */
    void onCallback(Object object);
}
