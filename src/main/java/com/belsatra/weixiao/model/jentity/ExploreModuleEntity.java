package com.belsatra.weixiao.model.jentity;

/**
 * An application of the management tab as the campus API gives it: its name, its type (the key of
 * MainConfig.classHashMap), its icon's url, its page url, extra (the city service's address) and
 * its state for the account.
 */
public class ExploreModuleEntity {

    public String name;
    public int type;
    public String icon;
    public String url;
    public String extra;
    public int state;
}
