/*
 * Models a cursor-paged list of communities. BaseRsp supplies the shared fields, data is a
 * CommunityListModel holding the communitys list and next and previous cursor strings, and each
 * CommunityModel carries ids, an address, a name, region ints and a geo list. Accessors only store
 * and return values. Any level can be null if never set, and the list getters return the stored
 * lists themselves.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

public class BeanCommunity extends BaseRsp {

    /**
     * Null until setData is called.
     */
    private CommunityListModel data;
    
    public CommunityListModel getData() {
        return data;
    }
    
    public void setData(CommunityListModel data) {
        this.data = data;
    }
    
    public static class CommunityListModel {     
        private List<CommunityModel> communitys;
        /**
         * Opaque cursor strings that are null when never set; nothing here interprets them.
         */
        private String next_cursor;
        private String previous_cursor;

        /**
         * Returns the held list, not a copy, so edits through it change this object; it is null if
         * never set.
         */
        public List<CommunityModel> getCommunitys() {
            return communitys;
        }

        public void setCommunitys(List<CommunityModel> communitys) {
            this.communitys = communitys;
        }

        public String getNext_cursor() {
            return next_cursor;
        }

        public void setNext_cursor(String next_cursor) {
            this.next_cursor = next_cursor;
        }

        public String getPrevious_cursor() {
            return previous_cursor;
        }

        public void setPrevious_cursor(String previous_cursor) {
            this.previous_cursor = previous_cursor;
        }

        public static class CommunityModel {       
            private String _id;
            private String address;
            private int city_id;
            private String community_id;
            private int crts;
            private int district_id;
            /**
             * A list of Double whose length and order are not checked here; getGeo returns this
             * same list.
             */
            private List<Double> geo;
            private String name;
            private int province_id;
            /**
             * Declared double here, while CommunityEntity in BeanAuthProgress uses int for a field
             * of the same name, so a value of 1 reads back as 1.0 and comparisons against int
             * codes rely on widening.
             */
            private double status;
            private int upts;

            /**
             * The accessors for _id keep the underscore, giving get_id and set_id.
             */
            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public int getCity_id() {
                return city_id;
            }

            public void setCity_id(int city_id) {
                this.city_id = city_id;
            }

            public String getCommunity_id() {
                return community_id;
            }

            public void setCommunity_id(String community_id) {
                this.community_id = community_id;
            }

            public int getCrts() {
                return crts;
            }

            public void setCrts(int crts) {
                this.crts = crts;
            }

            public int getDistrict_id() {
                return district_id;
            }

            public void setDistrict_id(int district_id) {
                this.district_id = district_id;
            }

            public List<Double> getGeo() {
                return geo;
            }

            public void setGeo(List<Double> geo) {
                this.geo = geo;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getProvince_id() {
                return province_id;
            }

            public void setProvince_id(int province_id) {
                this.province_id = province_id;
            }

            public double getStatus() {
                return status;
            }

            public void setStatus(double status) {
                this.status = status;
            }

            public int getUpts() {
                return upts;
            }

            public void setUpts(int upts) {
                this.upts = upts;
            }
        }
    }
}
