package com.belsatra.weixiao.model.jentity;

import java.util.ArrayList;

/**
 * The replies just added to the post tid.
 */
public class CircleReplyListEntity {

    /**
     * tid matches the id of the CircleItemEntity whose replies list extends.
     */
    public long tid;
    public ArrayList<CircleReplyEntity> list;
}
