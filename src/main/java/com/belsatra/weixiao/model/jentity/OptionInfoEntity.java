/*
 * Holds the homework API's question options for one teacher, parsed from JSON into nested beans.
 * The top level has a result code, msg and data, and data groups three lists: ranges, ways and
 * textbook editions. Ranges and editions carry a selected flag as the server sent it. Only ranges
 * can have that flag changed locally, through setSelected; ways have no flag, and editions are
 * read-only here.
 */
package com.belsatra.weixiao.model.jentity;

import java.util.List;

/**
 * The homework API's question options of a teacher: the ways of assigning, the ranges of questions
 * and the textbook editions, the saved ones marked selected.
 */
public class OptionInfoEntity {

    private int result;
    private String msg;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Each of these lists stays null unless the parsed JSON fills it, because nothing here
         * gives it a default.
         */
        private List<AssignRangeBean> assignRange;
        private List<AssignWayBean> assignWay;
        private List<TeachVersionListBean> teachVersionList;

        public List<AssignRangeBean> getAssignRange() {
            return assignRange;
        }

        public List<AssignWayBean> getAssignWay() {
            return assignWay;
        }

        public List<TeachVersionListBean> getTeachVersionList() {
            return teachVersionList;
        }

        public static class AssignRangeBean {
            private int id;
            private String name;
            private boolean selected;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public boolean isSelected() {
                return selected;
            }

            /**
             * This is the only setter among the options, and it changes just this in-memory flag,
             * so the screen can move the selection among ranges.
             */
            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }

        public static class AssignWayBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        public static class TeachVersionListBean {
            /**
             * Edition ids are strings, unlike the int ids of ranges and ways.
             */
            private String id;
            private String name;
            private boolean selected;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public boolean isSelected() {
                return selected;
            }
        }
    }
}
