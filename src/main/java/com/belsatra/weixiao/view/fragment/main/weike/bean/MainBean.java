/*
 * Holds the parsed reply of the main-page request: a result flag, and a message whose strings and
 * lists are read only through getters. There are no setters, so anything the reply leaves out
 * stays null, or false for result. Callers check lists for null, as ShareCardView does for the
 * advert list.
 */
package com.belsatra.weixiao.view.fragment.main.weike.bean;

import java.util.List;

/**
 * The light-course main page (getMileMain): the adverts, the categories of courses, the partners,
 * the search hint, the paid status and the V-coin balance.
 */
public class MainBean {

    /**
     * Stays false when the reply has no such value.
     */
    private boolean result;
    private MessageBean message;

    public boolean isResult() {
        return result;
    }

    public MessageBean getMessage() {
        return message;
    }

    /**
     * ShareCardView reads advert from here, and LevelOneHorListAdapter displays the list entries
     * of each ContentBean.
     */
    public static class MessageBean {
        private List<AdvertBean> advert;
        private List<ContentBean> content;
        private List<String> partner;
        private String search;
        private String status;
        private String icon;

        public List<AdvertBean> getAdvert() {
            return advert;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        public List<String> getPartner() {
            return partner;
        }

        public String getSearch() {
            return search;
        }

        public String getStatus() {
            return status;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * Only the title is kept; ShareCardView shows it on one card.
         */
        public static class AdvertBean {
            private String title;

            public String getTitle() {
                return title;
            }
        }

        /** A category of courses with the first of its courses. */
        public static class ContentBean {
            private String name;
            private String partnerId;
            private String pid_id;
            private List<ListBean> list;

            public String getName() {
                return name;
            }

            public String getPartnerId() {
                return partnerId;
            }

            public String getPid_id() {
                return pid_id;
            }

            public List<ListBean> getList() {
                return list;
            }

            /**
             * One course entry; LevelOneHorListAdapter shows its name in a row.
             */
            public static class ListBean {
                private String id;
                private String mid;
                private String name;

                public String getId() {
                    return id;
                }

                public String getMid() {
                    return mid;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
