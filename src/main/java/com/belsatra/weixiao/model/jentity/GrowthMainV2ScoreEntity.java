package com.belsatra.weixiao.model.jentity;

/**
 * One exam of the student: its total score and ranks in the class and school.
 */
public class GrowthMainV2ScoreEntity {

    public long id;
    public String exam_name;
    /**
     * Ranks and score come as strings; don't assume they parse as numbers.
     */
    public String class_sort;
    public String school_sort;
    public String score;
    public String update_date;
}
