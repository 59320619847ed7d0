package com.belsatra.weixiao.model.jentity;

import java.util.List;

/**
 * A student's answer to one question, sent in the list of submitHomework: the options chosen, the
 * ids and urls of the pictures uploaded, the question's correct answer and its degree.
 */
public class SingleAnswerEntity {

    private int questionId;
    /**
     * Same codes as QuestionsByIdsEntity's questionType, 1 to 5.
     */
    private int questionType;
    private List<String> optionList;
    /**
     * Integer ids, while CommitPictureEntity gives each picture's id as a String.
     */
    private List<Integer> imageList;
    private List<String> imgUrlList;
    /**
     * From the question's correctAnswer, which is a single string there.
     */
    private List<String> trueAnswer;
    private int degree;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public List<String> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<String> optionList) {
        this.optionList = optionList;
    }

    public List<Integer> getImageList() {
        return imageList;
    }

    public void setImageList(List<Integer> imageList) {
        this.imageList = imageList;
    }

    public List<String> getImgUrlList() {
        return imgUrlList;
    }

    public void setImgUrlList(List<String> imgUrlList) {
        this.imgUrlList = imgUrlList;
    }

    /**
     * There is no getter; the value is only set to be sent.
     */
    public void setTrueAnswer(List<String> trueAnswer) {
        this.trueAnswer = trueAnswer;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }
}
