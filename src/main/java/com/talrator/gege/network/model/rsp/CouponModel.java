/*
 * Number of coupons the user can use; it stays 0 when the reply omits it.
 */
package com.talrator.gege.network.model.rsp;

/**
 * 可用优惠券数量
 */
public class CouponModel {

    private int count;

    public int getCount() {
        return count;
    }
}
