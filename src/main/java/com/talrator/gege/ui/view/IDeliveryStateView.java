/*
 * Delivery detail view that joins the remote box-opening callbacks of IRemoteOpenEBoxView with
 * detail, missing-order and renewal results. IBaseView is reached by both paths, which Java
 * merges.
 */
package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.DeliveryBoxModel;
import com.talrator.gege.network.model.rsp.LogisticsModel;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

public interface IDeliveryStateView extends  IRemoteOpenEBoxView , IBaseView {

    // 显示快递信息
    void showDeliveryDetail(DeliveryBoxModel delivery, List<LogisticsModel> logistics);

    // 订单不存在
    void showOrderNotFound();

    // 续存失败
    void showRenewalFailed();

    // 显示续存结果
    void showRenewalResult(boolean isFree, String renewalOrderId, int fee);

}
