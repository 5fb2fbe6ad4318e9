/*
 * Pairs BaseRsp's shared fields with a FinishOrderModel in data, which is null until setData is
 * called.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BeanFinishOrderModel extends BaseRsp {

    private FinishOrderModel data;

    public FinishOrderModel getData() {
        return data;
    }

    public void setData(FinishOrderModel data) {
        this.data = data;
    }
}
