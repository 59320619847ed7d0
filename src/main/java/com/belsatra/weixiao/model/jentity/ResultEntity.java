package com.belsatra.weixiao.model.jentity;

/** The campus API's failure answer: result false and its message. */
public class ResultEntity {
    public boolean result;
    public String message;

    public String getMessage() {
        return message;
    }
}
