/*
 * Reply listing the open cities, each with an id and a name under data.citys.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

/**
 * 开通城市列表
 */
public class CityModel extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CitysBean> citys;

        public List<CitysBean> getCitys() {
            return citys;
        }

        public static class CitysBean {
            /**
             * Read as a long, so an id beyond the int range still fits, for example 3000000000.
             */
            private long _id;
            private String name;

            public long get_id() {
                return _id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
