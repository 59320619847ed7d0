package com.belsatra.weixiao.model.jentity;

import java.io.Serializable;

/**
 * One reply under a circle post.
 */
public class CircleReplyEntity implements Serializable {

    /**
     * Must stay Serializable: CircleItemEntity.Comments holds a list of these and is written along
     * with its post.
     */
    public long id;
    public long uid;
    public String realName;
    public String content;
}
