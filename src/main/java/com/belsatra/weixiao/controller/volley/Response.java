package com.belsatra.weixiao.controller.volley;

/**
 * The two ends of a request that CoreEngine sends: the answer, or the failure.
 */
public class Response {

    /**
     * CoreEngine calls exactly one of these two, once, on the main thread.
     */
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
