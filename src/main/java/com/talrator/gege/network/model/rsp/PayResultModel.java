package com.talrator.gege.network.model.rsp;

/**
 * 支付单: the pay type chosen (1 Alipay, 5 WeChat, 13 BestPay, 8 balance), the pay id and what the
 * pay channel needs.
 */
public class PayResultModel {

    private int pay_type;
    private String pay_id;
    private PayOrderInfoModel order_info;

    public int getPay_type() {
        return pay_type;
    }

    public String getPay_id() {
        return pay_id;
    }

    public PayOrderInfoModel getOrder_info() {
        return order_info;
    }
}
