package com.belsatra.weixiao.model.jentity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A circle post, or an ad (position: its place in the list, counted from 1; 0 for a post), with its
 * replies.
 */
public class CircleItemEntity implements Serializable {

    public long id;
    public long cid;
    public long uid;
    public String realName;
    public String avatar;
    public String content;
    public String url;
    public String dateline;
    /**
     * 0 marks a post, so an ad's place is counted from 1, never 0.
     */
    public int position;
    public Comments comments;

    /**
     * Serializable because a non-transient field of a Serializable item must be serializable too,
     * or writing the item fails.
     */
    public static class Comments implements Serializable {
        public int count;
        public ArrayList<CircleReplyEntity> list;
    }
}
