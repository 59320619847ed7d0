package com.belsatra.weixiao.model.jentity;

import java.io.Serializable;

/**
 * A module of the school or a class: its type picks the screen (MainConfig.classHashMap); haveNew
 * and badge mark news in it.
 */
public class ModuleEntity implements Serializable {
    public long id;
    public int type;
    public String module;
    public String name;
    public String note;
    public String icon;
    public String url;
    public int haveNew;
    public int badge;
    public String html;
}
