package com.belsatra.weixiao.model.jentity;

/**
 * A picture of the class album: the picture and its thumbnail.
 */
public class ClassFragmentAlbumsEntity {

    public String pic;
    public String thumb;
}
