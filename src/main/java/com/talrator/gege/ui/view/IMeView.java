/*
 * Profile screen view that is handed the balance, the member badge visibility, and the order,
 * coupon and points counts as ints.
 */
package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

public interface IMeView extends IBaseView {
    // 显示余额
    void showBalance(int balance);

    // 显示会员标识
    void setVipVisible(boolean visible);

    // 显示订单数量
    void showOrderCount(int count);

    // 显示优惠券数量
    void showCouponCount(int count);

    // 显示积分数量
    void showPointsCount(int count);
}
