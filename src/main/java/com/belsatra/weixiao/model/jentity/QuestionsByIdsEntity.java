/*
 * Holds the homework API's questions looked up by id. Result and msg describe the call, and data
 * lists one DataBean per question. Each question keeps its type code and name, HTML, options,
 * correct answer and degree as parsed. It also has collected and done flags, which have setters so
 * the screen can mark them after loading.
 */
package com.belsatra.weixiao.model.jentity;

import java.util.List;

/**
 * The homework API's answer to getQuestionsByIds: {"result":0,"msg":...,"data":[questions]}.
 */
public class QuestionsByIdsEntity {

    private int result;
    private String msg;
    private List<DataBean> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        /** 1 解答, 2 判断, 3 填空, 4 单选, 5 多选. */
        private int questionType;
        private String typeName;
        private String questionHtml;
        /**
         * Stays null when the JSON has no options for the question.
         */
        private List<OptionListBean> optionList;
        private String correctAnswer;
        private int degree;
        private boolean collected;
        private boolean done;

        public int getId() {
            return id;
        }

        public int getQuestionType() {
            return questionType;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getQuestionHtml() {
            return questionHtml;
        }

        public List<OptionListBean> getOptionList() {
            return optionList;
        }

        public String getCorrectAnswer() {
            return correctAnswer;
        }

        public int getDegree() {
            return degree;
        }

        /**
         * The accessors are named isIsCollected and setIsCollected, but they read and write the
         * collected field.
         */
        public boolean isIsCollected() {
            return collected;
        }

        public void setIsCollected(boolean collected) {
            this.collected = collected;
        }

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public static class OptionListBean {
            private String optionName;
            private String text;

            public String getOptionName() {
                return optionName;
            }

            public String getText() {
                return text;
            }
        }
    }
}
