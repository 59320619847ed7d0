package com.belsatra.weixiao.model.jentity;

/**
 * The campus API's plain answer: whether it was done, and the message it says.
 */
public class ResultEntity {

    /**
     * A boolean here, where the homework API's PigResultEntity uses an int with 0 for success.
     */
    private boolean result;
    private String message;

    public ResultEntity(boolean result, String message) {
        this.result = result;
        this.message = message;
    }

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
