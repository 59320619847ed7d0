package com.belsatra.weixiao.model.jentity;

import java.util.List;

/**
 * The homework API's automatic pick: the ids of the questions chosen.
 */
public class AutoCreateHomeworkEntity {

    /**
     * An int here, unlike the campus API's boolean result; 0 means success, as in PigResultEntity.
     */
    private int result;
    private String msg;
    /**
     * Question ids are ints, as in QuestionsByIdsEntity and SingleAnswerEntity.questionId.
     */
    private List<Integer> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<Integer> getData() {
        return data;
    }
}
