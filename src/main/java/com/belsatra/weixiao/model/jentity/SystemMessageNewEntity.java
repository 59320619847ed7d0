package com.belsatra.weixiao.model.jentity;

/** The message center: the newest message's id and how many are newer than the id asked about. */
public class SystemMessageNewEntity {
    public long last;
    /**
     * 0 when nothing is newer than the id asked about.
     */
    public int count;
}
