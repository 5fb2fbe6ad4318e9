/*
 * Reply carrying the number of unread messages under data.count.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * 未读消息数
 */
public class BeanMessage extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Stays 0 when the reply omits the field.
         */
        private int count;

        public int getCount() {
            return count;
        }
    }
}
