package com.belsatra.weixiao.model.jentity;

import java.util.ArrayList;

/**
 * The account's classes: the tab's title (module), the classes it is in and its pending join applications.
 */
public class MyClassListEntity {

    public String module;
    public ArrayList<MyClassEntity> list;
    /**
     * Pending applications are kept apart from the classes in list.
     */
    public ArrayList<ApplyEntity> applies;
}
