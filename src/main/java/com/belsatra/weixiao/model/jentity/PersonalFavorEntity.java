/*
 * Holds the homework API's list of a teacher's favourite bags. Result and msg describe the call,
 * and each DataBean gives a bag's id, name and question count. Each bag also has a choosed flag
 * that the screen toggles.
 */
package com.belsatra.weixiao.model.jentity;

import java.util.List;

/**
 * The homework API's list of the teacher's favourite bags (collections of questions).
 */
public class PersonalFavorEntity {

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
        private String name;
        private int count;
        /**
         * Marked transient, so serializers that honour the modifier leave it out, and it starts
         * false; only setChoosed changes it.
         */
        private transient boolean choosed;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public boolean isChoosed() {
            return choosed;
        }

        public void setChoosed(boolean choosed) {
            this.choosed = choosed;
        }
    }
}
