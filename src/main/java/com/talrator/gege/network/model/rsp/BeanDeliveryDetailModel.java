/*
 * Adds a DeliveryDetailModel in data to BaseRsp's shared fields; getData returns null until
 * setData runs.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BeanDeliveryDetailModel extends BaseRsp {
    
    private DeliveryDetailModel data;

    public DeliveryDetailModel getData() {
        return data;
    }

    public void setData(DeliveryDetailModel data) {
        this.data = data;
    }
}
