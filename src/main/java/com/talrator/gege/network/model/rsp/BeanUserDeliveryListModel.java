/*
 * Adds a DeliveryBoxListModel in data to BaseRsp's shared fields; getData returns null until
 * setData assigns it.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BeanUserDeliveryListModel extends BaseRsp {

    private DeliveryBoxListModel data;

    public DeliveryBoxListModel getData() {
        return data;
    }

    public void setData(DeliveryBoxListModel data) {
        this.data = data;
    }
}
