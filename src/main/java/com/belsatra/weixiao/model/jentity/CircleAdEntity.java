package com.belsatra.weixiao.model.jentity;

import java.util.ArrayList;

/**
 * The circle's ads, each with the position it takes in the list.
 */
public class CircleAdEntity {

    /**
     * The order of this list does not place the ads; each one's position does.
     */
    public ArrayList<CircleItemEntity> message;
}
