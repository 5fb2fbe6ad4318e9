/*
 * Models a city list response. BaseRsp supplies the shared fields, data holds citys, and each
 * CitysEntity stores ids, a name and two double values, hot and index, through plain accessors.
 * Nothing here sorts, filters or checks entries, and data or citys may be null if never set.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

public class CityListModel extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private List<CitysEntity> citys;

        /**
         * Returns the stored list itself, so changes made through it alter this DataEntity.
         */
        public List<CitysEntity> getCitys() {
            return citys;
        }

        public void setCitys(List<CitysEntity> citys) {
            this.citys = citys;
        }

        public static class CitysEntity {         
            private int city_id;
            private int crts;
            /**
             * hot and index are doubles that read 0.0 when never set; nothing in this class orders
             * entries by them.
             */
            private double hot;
            private double index;
            private String name;
            private int upts;
            private String _id;

            public int getCity_id() {
                return city_id;
            }

            public void setCity_id(int city_id) {
                this.city_id = city_id;
            }

            public int getCrts() {
                return crts;
            }

            public void setCrts(int crts) {
                this.crts = crts;
            }

            public double getHot() {
                return hot;
            }

            public void setHot(double hot) {
                this.hot = hot;
            }

            public double getIndex() {
                return index;
            }

            public void setIndex(double index) {
                this.index = index;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getUpts() {
                return upts;
            }

            public void setUpts(int upts) {
                this.upts = upts;
            }

            /**
             * The accessors for _id keep the underscore, giving get_id and set_id.
             */
            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }           
        }
    }
}
