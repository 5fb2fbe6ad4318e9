/*
 * Reply naming the city of the current location, as an int _id and a name under data.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * 定位所在的城市
 */
public class LocatedCityModel extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * An int, matching the id type used in BeanCityList.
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
