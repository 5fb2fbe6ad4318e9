/*
 * Loads figures for the user's profile screen: balance, coupon count, points, order count and a
 * VIP flag. Each comes from its own NetClient request tied to the fragment. Every callback returns
 * early once the view has detached and then parses the reply. Balance, coupons and points reach
 * the view only on status 0, and a failed parse is just logged. The order count falls back to 0,
 * and the VIP flag follows the status. The loaders share no state, so they can run in any order or
 * be repeated.
 */
package com.talrator.gege.presenter;

import android.support.v4.app.Fragment;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.BeanBalanceModel;
import com.talrator.gege.network.model.rsp.BeanCouponCountModel;
import com.talrator.gege.network.model.rsp.BeanIntegral;
import com.talrator.gege.network.model.rsp.OrderCountModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IMeView;

public class MePresenter extends BasePresenter<IMeView> {

    /**
     * Passed to every NetClient call made here.
     */
    private Fragment fragment;
    private static final String logTag = "MePresenter";

    public MePresenter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void loadBalance() {
        NetClient.getBalance(fragment, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                BeanBalanceModel balanceModel = response.parse(BeanBalanceModel.class);

                // A failed parse logs the error message and leaves the view without an update. A
                // non-zero status is also ignored, apart from the debug log.
                if (balanceModel == null) {
                    MGLogUtil.error(logTag, "balance" + response.getErrorMessage());
                    return;
                }
                if (balanceModel.getStatus() == 0) {
                    int balance = balanceModel.getData().getBalance();
                    getView().showBalance(balance);
                }
                MGLogUtil.debug(logTag, "balance" + response.getBody());

            }

        });
    }

    public void loadCouponCount() {
        NetClient.getCouponInfo(fragment, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                BeanCouponCountModel couponCountModel = response.parse(BeanCouponCountModel.class);

                if (couponCountModel == null) {
                    MGLogUtil.error(logTag, "coupon" + response.getErrorMessage());
                    return;
                }
                if (couponCountModel.getStatus() == 0) {
                    int count = couponCountModel.getData().getCount();
                    getView().showCouponCount(count);
                }
                MGLogUtil.debug(logTag, "coupon" + response.getBody());
            }
        });
    }

    /**
     * Points come from the integration field of the reply and are shown through showPointsCount.
     */
    public void loadIntegral() {
       NetClient.getUserIntegration(fragment, new MGResponseListener() {
           @Override
           public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
               if (isDetached()) {
                   return;
               }
               BeanIntegral integral =  response.parse(BeanIntegral.class);

               if (integral == null) {
                   MGLogUtil.error(logTag, "integral" + response.getErrorMessage());
                   return;
               }
               if (integral.getStatus() == 0) {
                   int count = integral.getData().getIntegration();
                   getView().showPointsCount(count);
               }
               MGLogUtil.debug(logTag, "integral" + response.getBody());
           }
       });
    }

    /**
     * Shows the sum of two counts from the reply: trading_cnt 2 and cnt 3 show 5. A failed parse
     * or a non-zero status shows 0, so the view always gets a value.
     */
    public void loadOrderCount() {
        NetClient.getServiceOrderInfo(fragment, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                OrderCountModel orderCountModel = response.parse(OrderCountModel.class);
                if (orderCountModel == null) {
                    getView().showOrderCount(0);
                    return;
                }
                if (orderCountModel.getStatus() == 0) {
                    int count = orderCountModel.getData().getTrading_cnt()
                            + orderCountModel.getData().getCnt();
                    getView().showOrderCount(count);
                } else {
                    getView().showOrderCount(0);
                }
                MGLogUtil.debug(logTag, "getOrderCount://///" + response.getBody());
            }
        });
    }

    /**
     * Any parsed status other than 0 hides the VIP element. A failed parse leaves it as it was.
     */
    public void loadStatus() {
        NetClient.getVipInfo(fragment, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                BaseRsp baseRsp = response.parse(BaseRsp.class);
                if (baseRsp == null) {
                    return;
                }
                getView().setVipVisible(baseRsp.getStatus() == 0);
            }
        });
    }
}
