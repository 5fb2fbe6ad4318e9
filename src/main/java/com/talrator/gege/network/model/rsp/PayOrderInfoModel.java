package com.talrator.gege.network.model.rsp;

/**
 * 支付单信息 under a pay reply's order_info: the mobile the balance code goes to, and the signed
 * fields BestPay takes as they are.
 */
public class PayOrderInfoModel {

    private String code_mobile;

    public String MERCHANTID;
    public String SUBMERCHANTID;
    public String MERCHANTPWD;
    public String ORDERSEQ;
    public String ORDERAMOUNT;
    public String ORDERTIME;
    public String ORDERVALIDITYTIME;
    public String PRODUCTDESC;
    public String CUSTOMERID;
    public String PRODUCTAMOUNT;
    public String ATTACHAMOUNT;
    public String CURTYPE;
    public String BACKMERCHANTURL;
    public String PRODUCTID;
    public String BUSITYPE;
    public String ORDERREQTRANSEQ;
    public String SERVICE;
    public String SIGNTYPE;
    public String SIGN;
    public String SUBJECT;
    public String SWTICHACC;

    public String getCode_mobile() {
        return code_mobile;
    }
}
