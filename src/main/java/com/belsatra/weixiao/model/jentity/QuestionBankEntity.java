/*
 * Holds the homework API's knowledge-point tree as nested lists. Top-level DataBean holds
 * ChildListBeanXX in its childList, which holds ChildListBeanX, which holds ChildListBean. Every
 * level has only a string id, a name and its children, all read-only. The innermost type lists its
 * own type as children, so the types set no limit on depth below the fourth level.
 */
package com.belsatra.weixiao.model.jentity;

import java.util.List;

/**
 * The homework API's knowledge tree of a grade, subject and way: four levels of points.
 */
public class QuestionBankEntity {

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
        private String id;
        private String name;
        /**
         * Stays null when the JSON gives no children for this point, so a walk over the tree must
         * check for null as well as for empty.
         */
        private List<ChildListBeanXX> childList;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<ChildListBeanXX> getChildList() {
            return childList;
        }

        public static class ChildListBeanXX {
            private String id;
            private String name;
            private List<ChildListBeanX> childList;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<ChildListBeanX> getChildList() {
                return childList;
            }

            public static class ChildListBeanX {
                private String id;
                private String name;
                private List<ChildListBean> childList;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public List<ChildListBean> getChildList() {
                    return childList;
                }

                public static class ChildListBean {
                    private String id;
                    private String name;
                    /**
                     * Refers to its own class, so every level from the fourth down is a
                     * ChildListBean, and one recursive walk over this type reaches all of them.
                     */
                    private List<ChildListBean> childList;

                    public String getId() {
                        return id;
                    }

                    public String getName() {
                        return name;
                    }

                    public List<ChildListBean> getChildList() {
                        return childList;
                    }
                }
            }
        }
    }
}
