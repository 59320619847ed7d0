package com.belsatra.weixiao.model.jentity;

/**
 * One album of the student's growth footprints: its id, the post tid, name, photo count and cover.
 */
public class GrowthMainV2FootEntity {

    public long id;
    public long tid;
    public String name;
    public int num;
    public String thumb;
}
