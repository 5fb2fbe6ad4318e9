/*
 * Home recommendation reply: data holds eight optional lists, one per home slot. The banner and
 * service beans each hold an image and a url, while the estate slots reuse HomeEstateModel, which
 * adds a name. Every slot is read by taking its first entry, so a missing or empty list leaves
 * that slot with nothing to show.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

/**
 * 首页推荐: banners (recommendrecommends), three service tiles (recommendfuwu1..3) and four estate
 * shortcuts (recommendestate1..4). Each slot is a list of which the first entry is shown.
 */
public class GegeLifeModel extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Each list below is null when the server omits its slot, and may be empty; guard both
         * cases before reading entry 0.
         */
        private List<RecommendrecommendsBean> recommendrecommends;
        /**
         * The three service slots have their own bean types with the same image and url fields, so
         * one type can't be passed where another is expected.
         */
        private List<Recommendfuwu1Bean> recommendfuwu1;
        private List<Recommendfuwu2Bean> recommendfuwu2;
        private List<Recommendfuwu3Bean> recommendfuwu3;
        /**
         * The four estate slots share HomeEstateModel, so one rendering method can serve all of
         * them.
         */
        private List<HomeEstateModel> recommendestate1;
        private List<HomeEstateModel> recommendestate2;
        private List<HomeEstateModel> recommendestate3;
        private List<HomeEstateModel> recommendestate4;

        public List<RecommendrecommendsBean> getRecommendrecommends() {
            return recommendrecommends;
        }

        public List<Recommendfuwu1Bean> getRecommendfuwu1() {
            return recommendfuwu1;
        }

        public List<Recommendfuwu2Bean> getRecommendfuwu2() {
            return recommendfuwu2;
        }

        public List<Recommendfuwu3Bean> getRecommendfuwu3() {
            return recommendfuwu3;
        }

        public List<HomeEstateModel> getRecommendestate1() {
            return recommendestate1;
        }

        public List<HomeEstateModel> getRecommendestate2() {
            return recommendestate2;
        }

        public List<HomeEstateModel> getRecommendestate3() {
            return recommendestate3;
        }

        public List<HomeEstateModel> getRecommendestate4() {
            return recommendestate4;
        }

        /**
         * Banner entry: image is the picture, and url is the page a tap opens.
         */
        public static class RecommendrecommendsBean {
            private String image;
            private String url;

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * First service tile: image and url, the same shape as the other two tile types.
         */
        public static class Recommendfuwu1Bean {
            private String image;
            private String url;

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * Second service tile: an image and the url it opens.
         */
        public static class Recommendfuwu2Bean {
            private String image;
            private String url;

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * Third service tile: an image and the url it opens.
         */
        public static class Recommendfuwu3Bean {
            private String image;
            private String url;

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
