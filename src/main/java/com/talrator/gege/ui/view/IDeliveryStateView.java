package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.DeliveryBoxModel;
import com.talrator.gege.network.model.rsp.LogisticsModel;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * Delivery detail view. It also inherits the remote box-opening callbacks, so an implementer must
 * provide both sets.
 */
public interface IDeliveryStateView extends  IRemoteOpenEBoxView , IBaseView {

    // 显示快递信息
    void showDeliveryDetail(DeliveryBoxModel delivery, List<LogisticsModel> logistics);

    // 显示物流轨迹为空
    void showEmptyLogistics();

    // 刷新快递数据
    void refreshDelivery();

    // 显示开箱结果
    void showOpenResult(boolean success, String message, int errorCode);

}
