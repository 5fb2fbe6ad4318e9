/*
 * Describes one lock by its address, int lock_id, name, _id and community_id, plus a nested
 * CommunityEntity with its own address, region ids, geo list, status and ids. Both classes are
 * Serializable, so a LockInfoModel can be written inside LockAuthInfoModel and LockRecordModel,
 * which each hold one. Accessors only store and return values, with no checks or copies.
 */
package com.talrator.gege.network.model.rsp;

import java.io.Serializable;
import java.util.List;

public class LockInfoModel implements Serializable {

    /**
     * Kept at 1L so that earlier streams still read; changing it makes them fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String address;
    /**
     * Reads 0 when no value was set.
     */
    private int lock_id;//锁编号，蓝牙开锁使用
    private CommunityEntity community;
    private String name;//门锁名称
    private String _id;
    /**
     * A separate field from CommunityEntity's community_id; nothing here keeps the two equal.
     */
    private String community_id;

    public String getAddress() {
        return address;
    }

    public CommunityEntity getCommunity() {
        return community;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public int getLock_id() {
        return lock_id;
    }

    public String getName() {
        return name;
    }

    public String get_id() {
        return _id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCommunity(CommunityEntity community) {
        this.community = community;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public void setLock_id(int lock_id) {
        this.lock_id = lock_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Exposes the stream version constant; it plays no part in field values.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Declares no serialVersionUID, so the JVM derives one from the class shape; adding or
     * removing members changes it, and streams written before then fail to read.
     */
    public static class CommunityEntity implements Serializable {
        private String address;
        private int city_id;
        /**
         * crts and upts are int here, limited to 2147483647, while LockRecordModel holds its crts
         * as long.
         */
        private int crts;
        private int district_id;
        /**
         * Stored as the given reference; the list must be serializable for the enclosing lock to
         * be written.
         */
        private List<Double> geo;
        private String name;
        private int province_id;
        /**
         * Reads 0 when no value was set, like the id fields above.
         */
        private int status;
        private int upts;
        private String _id;
        private String community_id;

        public String getAddress() {
            return address;
        }

        public int getCity_id() {
            return city_id;
        }

        public String getCommunity_id() {
            return community_id;
        }

        public int getCrts() {
            return crts;
        }

        public int getDistrict_id() {
            return district_id;
        }

        /**
         * Returns the stored list itself, so changes made through the result alter this entity.
         */
        public List<Double> getGeo() {
            return geo;
        }

        public String getName() {
            return name;
        }

        public int getProvince_id() {
            return province_id;
        }

        public int getStatus() {
            return status;
        }

        public int getUpts() {
            return upts;
        }

        public String get_id() {
            return _id;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCity_id(int city_id) {
            this.city_id = city_id;
        }

        public void setCommunity_id(String community_id) {
            this.community_id = community_id;
        }

        public void setCrts(int crts) {
            this.crts = crts;
        }

        public void setDistrict_id(int district_id) {
            this.district_id = district_id;
        }

        public void setGeo(List<Double> geo) {
            this.geo = geo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProvince_id(int province_id) {
            this.province_id = province_id;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUpts(int upts) {
            this.upts = upts;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }
}
