package com.belsatra.weixiao.model.jentity;

import java.util.ArrayList;

/** The newest school photos and class photos, newest first. */
public class SchoolFragmentAlbumsEntity {
    public ArrayList<SchoolFragmentPreviewPhotoEntity> school;
    public ArrayList<SchoolFragmentPreviewPhotoEntity> classes;
}
