/*
 * Pairs BaseRsp's shared fields with an IntegrationModel in data, which stays null until setData
 * runs.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BeanIntegral extends BaseRsp {

    private IntegrationModel data;

    public IntegrationModel getData() {
        return data;
    }

    public void setData(IntegrationModel data) {
        this.data = data;
    }
}
