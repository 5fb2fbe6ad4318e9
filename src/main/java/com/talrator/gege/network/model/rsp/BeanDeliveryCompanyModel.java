/*
 * Adds one DeliveryCompanyListModel field, data, to BaseRsp's shared fields; it reads null until
 * setData assigns it.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BeanDeliveryCompanyModel extends BaseRsp {

    private DeliveryCompanyListModel data; 

    public DeliveryCompanyListModel getData() {
        return data;
    }

    public void setData(DeliveryCompanyListModel data) {
        this.data = data;
    }   
    
}
