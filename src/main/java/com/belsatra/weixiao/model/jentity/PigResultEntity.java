package com.belsatra.weixiao.model.jentity;

/**
 * The homework API's plain answer: result 0 on success, 1 with a message on failure.
 */
public class PigResultEntity {

    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
