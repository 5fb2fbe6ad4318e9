/*
 * Reply holding one page of picked goods. data.recommends holds each item's picture, title and
 * page, and next_cursor fetches the following page.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

/**
 * 格格精选, one page at a time.
 */
public class GegeChoiceModel extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * May be null or empty at the end of the list, so check it before adapting it into rows.
         */
        private List<RecommendsBean> recommends;
        /**
         * Sent back unchanged to load the next page of picks.
         */
        private String next_cursor;

        public List<RecommendsBean> getRecommends() {
            return recommends;
        }

        public String getNext_cursor() {
            return next_cursor;
        }

        /**
         * One recommended goods item: its picture, title and the page it opens.
         */
        public static class RecommendsBean {
            private String image;
            private String title;
            private String url;

            public String getImage() {
                return image;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
