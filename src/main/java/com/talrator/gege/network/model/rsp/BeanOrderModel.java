/*
 * Reply whose data is one OrderModel; getData returns null when data is absent.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * Wraps an OrderModel under data.
 */
public class BeanOrderModel extends BaseRsp {

    private OrderModel data;

    public OrderModel getData() {
        return data;
    }
}
