/*
 * Pairs BaseRsp's shared fields with a CouponModel in data, which stays null until setData runs.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BeanCouponCountModel extends BaseRsp {

    private CouponModel data;

    public CouponModel getData() {
        return data;
    }

    public void setData(CouponModel data) {
        this.data = data;
    }
}
