package com.belsatra.weixiao.model.jentity;

import java.util.ArrayList;

/**
 * One node of the contacts tree: a person ("person"), a group chat ("group"), or a department or
 * class holding further nodes in data.
 */
public class ContactsPersonEntity {

    public long id;
    public String sid;
    public String name;
    /**
     * Anything other than "person" or "group" is a container whose children are in data.
     */
    public String node;
    public boolean expanded;
    public ArrayList<ContactsPersonEntity> data;

    /**
     * Null and empty data both count as a leaf.
     */
    public boolean hasChild() {
        return data != null && !data.isEmpty();
    }
}
