/*
 * Courier entry with a logo reference, a delivery type label and a mobile number, all read as
 * strings.
 */
package com.talrator.gege.network.model.rsp;

/**
 * 快递员
 */
public class CourierModel {

    private String delivery_logo;
    private String delivery_type;
    private String mobile;

    public String getDelivery_logo() {
        return delivery_logo;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public String getMobile() {
        return mobile;
    }
}
