/*
 * Reply with the home header counts. storage and delivery each wrap one integer cnt.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * 首页快递数: parcels stored for the user (storage) and parcels sent (delivery).
 */
public class HomeTitleInfoModel extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * Null when the reply lacks data, which makes both counts unreadable.
     */
    public static class DataEntity {
        private CountEntity storage;
        private CountEntity delivery;

        public CountEntity getStorage() {
            return storage;
        }

        public CountEntity getDelivery() {
            return delivery;
        }

        /**
         * cnt stays 0 when omitted, but storage or delivery itself is null if the server leaves it
         * out.
         */
        public static class CountEntity {
            private int cnt;

            public int getCnt() {
                return cnt;
            }
        }
    }
}
