package com.talrator.gege.network.model.rsp;

/**
 * 订单: status 2101 marks a payment that failed and has to be paid again with pay_type and pay_id.
 */
public class OrderModel {

    private String order_id;
    private int status;
    private int pay_type;
    private String pay_id;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getStatus() {
        return status;
    }

    public int getPay_type() {
        return pay_type;
    }

    public String getPay_id() {
        return pay_id;
    }
}
