package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.DeliveryBoxModel;

import java.util.List;

/**
 * Delivery list view. It extends IRemoteOpenEBoxView, so it also handles remote box opening.
 */
public interface IMyDeliveryView extends IRemoteOpenEBoxView {

    // 设置快递列表
    void showDeliveries(List<DeliveryBoxModel> delivery, boolean needReset);

    // 追加快递列表
    void appendDeliveries(List<DeliveryBoxModel> delivery, boolean needReset);
}
