/*
 * Holds the user's default circle as a single object under data, with its _id, name and
 * delivery_count.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * 用户默认的圈子
 */
public class UserDefaultBoardModel extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * Unlike UserBoardBean's entries, the id here is _id on this object itself.
     */
    public static class DataEntity {
        private String _id;
        private String name;
        private int delivery_count;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public int getDelivery_count() {
            return delivery_count;
        }
    }
}
