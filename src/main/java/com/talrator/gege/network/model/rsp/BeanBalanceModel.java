/*
 * Wraps a BalanceModel in data beside BaseRsp's shared fields; data stays null until setData runs.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * 我的余额
 */

public class BeanBalanceModel extends BaseRsp {


    private BalanceModel data;

    public BalanceModel getData() {
        return data;
    }

    public void setData(BalanceModel data) {
        this.data = data;
    }
}
