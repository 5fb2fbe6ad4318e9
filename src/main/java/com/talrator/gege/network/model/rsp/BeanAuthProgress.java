/*
 * Models a paged list response. BaseRsp adds the shared fields, and data holds a list of
 * ApplysEntity records plus next and previous cursor strings. Each record can embed a full
 * CommunityEntity alongside its own community_id string. Callers walk data, then applys, then each
 * record's community, and any level may be null if it was never set. getApplys and getGeo return
 * the stored lists themselves, so changing a returned list changes this object; no accessor checks
 * or converts values.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

public class BeanAuthProgress extends BaseRsp {


    /**
     * Null until setData is called.
     */
    private DataEntity data;
    public  DataEntity getData() {
        return data;
    }

    public  void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private List<ApplysEntity> applys;
        /**
         * Both cursors are kept as opaque strings; nothing here parses them or checks they are
         * present, so an absent cursor reads as null.
         */
        private String next_cursor;
        private String previous_cursor;
        /**
         * Returns the stored list, not a copy, so adding or removing items through it alters this
         * DataEntity.
         */
        public  List<ApplysEntity> getApplys() {
            return applys;
        }

        public  String getNext_cursor() {
            return next_cursor;
        }

        public  String getPrevious_cursor() {
            return previous_cursor;
        }

        public  void setApplys(List<ApplysEntity> applys) {
            this.applys = applys;
        }

        public  void setNext_cursor(String next_cursor) {
            this.next_cursor = next_cursor;
        }

        public  void setPrevious_cursor(String previous_cursor) {
            this.previous_cursor = previous_cursor;
        }

        /**
         * One record in applys; it keeps both community_id and an embedded community object, and
         * nothing here checks that the two agree.
         */
        public static class ApplysEntity {
            private String _id;
            private String address;
            private CommunityEntity community;
            private String community_id;
            /**
             * crts is a long here while upts is an int, and the embedded CommunityEntity stores
             * its own crts as an int, so the same name does not imply the same type across these
             * classes.
             */
            private long crts;
            private String mobile;
            private String name;
            private String remark;
            /**
             * An int with no constants or range defined here; an unset record reads 0.
             */
            private int status;
            private String uid;
            private int upts;
            public  String getAddress() {
                return address;
            }

            public  CommunityEntity getCommunity() {
                return community;
            }

            public  String getCommunity_id() {
                return community_id;
            }

            public  long getCrts() {
                return crts;
            }

            public  String getMobile() {
                return mobile;
            }

            public  String getName() {
                return name;
            }

            public  String getRemark() {
                return remark;
            }

            public  int getStatus() {
                return status;
            }

            public  String getUid() {
                return uid;
            }

            public  int getUpts() {
                return upts;
            }

            /**
             * The accessors for _id keep the leading underscore, giving get_id and set_id.
             */
            public  String get_id() {
                return _id;
            }

            public  void setAddress(String address) {
                this.address = address;
            }

            public  void setCommunity(CommunityEntity community) {
                this.community = community;
            }

            public  void setCommunity_id(String community_id) {
                this.community_id = community_id;
            }

            public  void setCrts(long crts) {
                this.crts = crts;
            }

            public  void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public  void setName(String name) {
                this.name = name;
            }

            public  void setRemark(String remark) {
                this.remark = remark;
            }

            public  void setStatus(int status) {
                this.status = status;
            }

            public  void setUid(String uid) {
                this.uid = uid;
            }

            public  void setUpts(int upts) {
                this.upts = upts;
            }

            public  void set_id(String _id) {
                this._id = _id;
            }

            /**
             * Has the same field set as BeanCommunity.CommunityModel, except that status here is
             * an int rather than a double.
             */
            public static class CommunityEntity {
                private String _id;
                private String address;
                private int city_id;
                private String community_id;
                private int crts;
                private int district_id;
                /**
                 * A list of Double with no length or order enforced here; getGeo returns this same
                 * list.
                 */
                private List<Double> geo;
                private String name;
                private int province_id;
                /**
                 * An int in this type, so comparing it with CommunityModel's double status
                 * involves widening to double.
                 */
                private int status;
                private int upts;
                public  String getAddress() {
                    return address;
                }

                public  int getCity_id() {
                    return city_id;
                }

                public  String getCommunity_id() {
                    return community_id;
                }

                public  int getCrts() {
                    return crts;
                }

                public  int getDistrict_id() {
                    return district_id;
                }

                public  List<Double> getGeo() {
                    return geo;
                }

                public  String getName() {
                    return name;
                }

                public  int getProvince_id() {
                    return province_id;
                }

                public  int getStatus() {
                    return status;
                }

                public  int getUpts() {
                    return upts;
                }

                public  String get_id() {
                    return _id;
                }

                public  void setAddress(String address) {
                    this.address = address;
                }

                public  void setCity_id(int city_id) {
                    this.city_id = city_id;
                }

                public  void setCommunity_id(String community_id) {
                    this.community_id = community_id;
                }

                public  void setCrts(int crts) {
                    this.crts = crts;
                }

                public  void setDistrict_id(int district_id) {
                    this.district_id = district_id;
                }

                public  void setGeo(List<Double> geo) {
                    this.geo = geo;
                }

                public  void setName(String name) {
                    this.name = name;
                }

                public  void setProvince_id(int province_id) {
                    this.province_id = province_id;
                }

                public  void setStatus(int status) {
                    this.status = status;
                }

                public  void setUpts(int upts) {
                    this.upts = upts;
                }

                public  void set_id(String _id) {
                    this._id = _id;
                }
            }
        }
    }
}
