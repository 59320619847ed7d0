package com.belsatra.weixiao.model.jentity;

/**
 * The campus API's plain answer {"result":...,"message":...}: what a controller hands back when the
 * server refused a request.
 */
public class ResultEntity {

    private boolean result;
    private String message;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
