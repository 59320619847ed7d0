package com.belsatra.weixiao.model.jentity;

/** The shop's answer: whether it is open and, if so, the address of its page. */
public class SchoolShopTestEntity {
    private boolean result;
    private String message;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
