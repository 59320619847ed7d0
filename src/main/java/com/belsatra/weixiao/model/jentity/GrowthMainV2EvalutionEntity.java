package com.belsatra.weixiao.model.jentity;

/**
 * One of the five parts of the student's latest evaluation: its name, the score (0 to 100) and the
 * teacher's comment.
 */
public class GrowthMainV2EvalutionEntity {

    public String name;
    public int score;
    public String comment;
}
