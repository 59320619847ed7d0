package com.belsatra.weixiao.model.jentity;

/**
 * A pending application (id) to join the class cid named tagname.
 */
public class ApplyEntity {

    /**
     * id names the application, not the class; the class is cid.
     */
    public long id;
    public long cid;
    public String tagname;
}
