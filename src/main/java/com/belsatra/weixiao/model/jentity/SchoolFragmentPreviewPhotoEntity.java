package com.belsatra.weixiao.model.jentity;

/** A photo of an album: its thumbnail, the picture, and when it was added (seconds). */
public class SchoolFragmentPreviewPhotoEntity {
    public String thumb;
    public String pic;
    /**
     * Seconds in an int: multiplying by 1000 in int overflows past 2147483 s, so use 1000L for
     * milliseconds.
     */
    public int dateline;
}
