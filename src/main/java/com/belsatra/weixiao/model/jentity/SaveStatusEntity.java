package com.belsatra.weixiao.model.jentity;

/**
 * What the question bank's pages hand each other through MainApplication: auto or manual choice,
 * the question count and the knowledge points ticked in auto mode.
 */
public class SaveStatusEntity {

    /**
     * Until a page sets them these are false, 0 and null: manual choice of zero questions, no
     * points.
     */
    private boolean auto;
    private int number;
    /**
     * Meaningful only when auto is true.
     */
    private String knowledgeIds;

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getKnowledgeIds() {
        return knowledgeIds;
    }

    public void setKnowledgeIds(String knowledgeIds) {
        this.knowledgeIds = knowledgeIds;
    }
}
