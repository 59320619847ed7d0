package com.belsatra.weixiao.model.jentity;

/**
 * A class the circle can be narrowed to: its id and name.
 */
public class ShareEntity {

    public long cid;
    public String name;
}
