package com.belsatra.weixiao.view.fragment.main.weike.bean;

/**
 * A course's video (getVideoDetail); an empty id means the video was deleted.
 */
public class VIdeoDetailBean {

    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    /**
     * Nothing here fills these fields; any the response lacks stays null.
     */
    public static class MessageBean {
        private String id;
        private String name;
        private String video_url;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getVideo_url() {
            return video_url;
        }
    }
}
