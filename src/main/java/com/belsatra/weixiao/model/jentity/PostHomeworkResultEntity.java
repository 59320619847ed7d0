package com.belsatra.weixiao.model.jentity;

/**
 * The campus API's answer to submitHomework: {"result":true,"message":{"ishave":1|0,"mess":...}};
 * ishave 1 when pictures of the answers remain for the teacher to mark.
 */
public class PostHomeworkResultEntity {

    private boolean result;
    private MessageBean message;

    public boolean isResult() {
        return result;
    }

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        /**
         * 0 means no answer pictures wait for marking.
         */
        private int ishave;
        private String mess;

        public int getIshave() {
            return ishave;
        }

        public String getMess() {
            return mess;
        }
    }
}
