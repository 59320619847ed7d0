package com.belsatra.weixiao.model.jentity;

/**
 * A module (function entry) of the school or a class: its id, type (the MainConfig key of its screen),
 * name, icon, page url and whether it has news.
 */
public class ModuleEntity {

    public long id;
    public int type;
    public String name;
    public String icon;
    public String url;
    public boolean hasNew;
}
