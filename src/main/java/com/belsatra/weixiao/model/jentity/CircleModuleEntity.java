package com.belsatra.weixiao.model.jentity;

/**
 * The school circle as the campus API's "getCircleModule" gives it: whether the account may use it
 * and the name it goes by.
 */
public class CircleModuleEntity {

    public boolean enabled;
    public String classname;
}
