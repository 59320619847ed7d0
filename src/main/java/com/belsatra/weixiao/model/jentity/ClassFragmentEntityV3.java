package com.belsatra.weixiao.model.jentity;

import java.util.ArrayList;

/**
 * A class's detail: the account's standing in it, its modules, its album pictures and the first page of its news.
 */
public class ClassFragmentEntityV3 {

    public ClassFragmentProfileEntity profile;
    public ArrayList<ModuleEntity> modules;
    public ArrayList<ClassFragmentAlbumsEntity> albums;
    /**
     * Only the first page; its hasNext says whether more news can be asked for.
     */
    public ClassPreviewNewsEntity news;
}
