/*
 * Reply listing the cities that have door access. Each entry under data.citys gives the city's
 * numeric _id and its display name.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

/**
 * 门禁开通城市列表
 */
public class BeanCityList extends BaseRsp {

    private CityListModel data;

    public CityListModel getData() {
        return data;
    }

    public static class CityListModel {

        private List<CityModel> citys;

        public List<CityModel> getCitys() {
            return citys;
        }

        public static class CityModel {
            /**
             * Read as an int here, while CityModel reads its city id as a long.
             */
            private int _id;
            private String name;

            public int get_id() {
                return _id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
