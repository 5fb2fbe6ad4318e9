/*
 * Extends BaseRsp with a data object carrying is_free, fee and order_id as public fields.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class RenewalOrderModel extends BaseRsp {

    public DataBean data;

    public static class DataBean {
        public int is_free;
        public int fee;
        public String order_id;
    }
}
