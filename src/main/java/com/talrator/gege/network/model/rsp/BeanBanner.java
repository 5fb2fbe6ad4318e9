/*
 * Home banner reply: data.recommendbanners lists each banner's image and the url it opens. The
 * class has only getters, so every value comes from deserializing the reply.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

/**
 * 首页banner
 */
public class BeanBanner extends BaseRsp {

    /**
     * Null when the reply has no data object, so callers check it before reading the banner list.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private List<RecommendbannersEntity> recommendbanners;

        public List<RecommendbannersEntity> getRecommendbanners() {
            return recommendbanners;
        }

        public static class RecommendbannersEntity {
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
