package com.belsatra.weixiao.controller.volley;

/**
 * A request that got no usable answer: no connection, an HTTP error or a body that is no JSON.
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    /**
     * Carries any other failure, such as a timeout or bad JSON, as its cause.
     */
    public VolleyError(Throwable cause) {
        super(cause);
    }
}
