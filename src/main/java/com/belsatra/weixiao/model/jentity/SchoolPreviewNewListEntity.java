package com.belsatra.weixiao.model.jentity;

/** A news item of the school: the module it is in, when it was updated (seconds), how often read. */
public class SchoolPreviewNewListEntity {
    public long newsid;
    public String title;
    public String module;
    public String thumb;
    /**
     * Seconds; multiply by 1000 for Java's millisecond times.
     */
    public long updatetime;
    public int viewnum;
}
