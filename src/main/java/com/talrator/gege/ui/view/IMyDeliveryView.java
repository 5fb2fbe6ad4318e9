/*
 * Delivery list view that also takes remote box-opening callbacks through IRemoteOpenEBoxView.
 * Unpicked and picked lists arrive separately, each with an append flag.
 */
package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.DeliveryBoxModel;

import java.util.List;

public interface IMyDeliveryView extends IRemoteOpenEBoxView {

    // 显示未取快递列表
    void showUnpickedDeliveries(List<DeliveryBoxModel> deliveries, boolean append);

    // 显示已取快递列表
    void showPickedDeliveries(List<DeliveryBoxModel> deliveries, boolean append);
}
