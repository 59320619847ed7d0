package com.belsatra.weixiao.model.jentity;

/**
 * A class's settings as its master edits them: picture, name, year, type (key and shown value), who may join
 * (joinperm) and the intro (note).
 */
public class ClassSettingEntity {

    public String pic;
    public String tagname;
    public String class_year;
    public ClassType class_type;
    public int joinperm;
    public String note;

    /**
     * key identifies the type; value is only its shown text.
     */
    public static class ClassType {
        public int key;
        public String value;
    }
}
