package com.belsatra.weixiao.model.jentity;

import java.util.ArrayList;

/** A page of the school's news and whether more remain. */
public class SchoolFragmentPreviewNews {
    public ArrayList<SchoolPreviewNewListEntity> list;
    public boolean hasNext;
}
