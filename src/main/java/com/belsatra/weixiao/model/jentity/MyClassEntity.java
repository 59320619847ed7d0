package com.belsatra.weixiao.model.jentity;

/**
 * One class of the account: its id (tagid), name and picture.
 */
public class MyClassEntity {

    public long tagid;
    public String tagname;
    public String pic;
}
