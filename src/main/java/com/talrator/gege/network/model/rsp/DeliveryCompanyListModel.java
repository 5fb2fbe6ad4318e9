/*
 * Wraps a list of DeliveryCompanyModel under companys, stored and returned as the same reference.
 */
package com.talrator.gege.network.model.rsp;

import java.util.List;

public class DeliveryCompanyListModel {

    private List<DeliveryCompanyModel> companys;

    public List<DeliveryCompanyModel> getCompanys() {
        return companys;
    }

    public void setCompanys(List<DeliveryCompanyModel> companys) {
        this.companys = companys;
    }
}
