package com.belsatra.weixiao.model.jentity;

/**
 * A row of the class's settings: its title and the value set.
 */
public class EditClassDetailEntity {

    public String title;
    public String value;

    public EditClassDetailEntity(String title, String value) {
        this.title = title;
        this.value = value;
    }
}
