/*
 * Holds the campus API's answer to an uploaded answer picture: result says whether the upload
 * worked, and message carries the picture's id and the url used to show it.
 */
package com.belsatra.weixiao.model.jentity;

/**
 * The campus API's answer to commitAnswerPics: {"result":true,"message":{"id":...,"img":url}}.
 */
public class CommitPictureEntity {

    private boolean result;
    private MessageBean message;

    public boolean isResult() {
        return result;
    }

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private String id;
        private String img;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }
    }
}
