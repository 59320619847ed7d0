package com.belsatra.weixiao.controller.utils.treeview;

/**
 * One node of a tree shown in a list: its name, its depth (0 at the top), its id and its parent's
 * id, whether it has children, whether it is ticked and whether it is open.
 */
public class Element {

    /**
     * Only choosed and expanded change after construction; the other fields are fixed.
     */
    private String contentText;
    private int level;
    private String id;
    /**
     * Links a child to its parent's id.
     */
    private String parendId;
    private boolean hasChildren;
    private boolean choosed;
    /**
     * Starts false, so every node begins closed.
     */
    private boolean expanded;

    public Element(String contentText, int level, String id, String parendId, boolean hasChildren, boolean choosed) {
        this.contentText = contentText;
        this.level = level;
        this.id = id;
        this.parendId = parendId;
        this.hasChildren = hasChildren;
        this.choosed = choosed;
    }

    public String getContentText() {
        return contentText;
    }

    public int getLevel() {
        return level;
    }

    public String getId() {
        return id;
    }

    public String getParendId() {
        return parendId;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
