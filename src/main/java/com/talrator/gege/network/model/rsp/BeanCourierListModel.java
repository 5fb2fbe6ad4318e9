/*
 * Pairs BaseRsp's shared fields with a CourierListModel in data, which is null until setData is
 * called.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BeanCourierListModel extends BaseRsp {

    private CourierListModel data;

    public CourierListModel getData() {
        return data;
    }

    public void setData(CourierListModel data) {
        this.data = data;
    }
}
