package com.belsatra.weixiao.model.jentity;

import java.util.ArrayList;

/**
 * A page of a class's news, and whether more follow.
 */
public class ClassPreviewNewsEntity {

    /**
     * False when this page is the last.
     */
    public boolean hasNext;
    public ArrayList<ClassPreviewNewListEntity> list;
}
