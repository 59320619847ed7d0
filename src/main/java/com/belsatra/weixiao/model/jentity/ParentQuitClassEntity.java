package com.belsatra.weixiao.model.jentity;

/**
 * The answer to a parent or student leaving a class: whether it was done, and the alert to show (as an
 * error or not).
 */
public class ParentQuitClassEntity {

    private boolean result;
    private MessageBean message;

    /**
     * Unlike most answers here, it has a constructor, so one can also be built in the app.
     */
    public ParentQuitClassEntity(boolean result, MessageBean message) {
        this.result = result;
        this.message = message;
    }

    public boolean isResult() {
        return result;
    }

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        /**
         * error decides how alert is shown, apart from whether leaving was done.
         */
        private boolean error;
        private String alert;

        public MessageBean(boolean error, String alert) {
            this.error = error;
            this.alert = alert;
        }

        public boolean isError() {
            return error;
        }

        public String getAlert() {
            return alert;
        }
    }
}
