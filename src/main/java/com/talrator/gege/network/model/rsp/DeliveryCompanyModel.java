package com.talrator.gege.network.model.rsp;

/**
 * 快递公司: name shown in the list, code sent with the parcel query.
 */
public class DeliveryCompanyModel {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
