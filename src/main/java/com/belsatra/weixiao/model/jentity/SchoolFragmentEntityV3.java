package com.belsatra.weixiao.model.jentity;

import java.util.ArrayList;

/** The school tab's data: its modules, the newest photos and the first page of news. */
public class SchoolFragmentEntityV3 {
    public ArrayList<ModuleEntity> modules;
    public SchoolFragmentAlbumsEntity albums;
    public SchoolFragmentPreviewNews news;
}
