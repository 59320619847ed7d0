package com.belsatra.weixiao.model.jentity;

import java.util.ArrayList;

/**
 * A page of the circle: its posts, whether more follow, the account's profile and the classes the
 * circle can be narrowed to.
 */
public class CircleEntity {

    public ArrayList<CircleItemEntity> list;
    /**
     * False on the last page, so no further page is asked for.
     */
    public boolean hasNext;
    public SpaceProfileEntity profile;
    /**
     * Each ShareEntity gives a class's cid and name.
     */
    public ArrayList<ShareEntity> classes;
}
