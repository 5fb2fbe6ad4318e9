/*
 * Reply with two order counts under data; both are ints that stay 0 when the reply omits them.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * 订单数: shop orders (trading_cnt) and service orders (cnt).
 */
public class OrderCountModel extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * Null if the reply has no data, so check it before reading either count.
     */
    public static class DataEntity {
        private int trading_cnt;
        private int cnt;

        public int getTrading_cnt() {
            return trading_cnt;
        }

        public int getCnt() {
            return cnt;
        }
    }
}
