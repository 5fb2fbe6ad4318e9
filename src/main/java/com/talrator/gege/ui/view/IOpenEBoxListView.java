package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.EBoxOrderBean;
import com.talrator.gege.network.model.rsp.OpenEboxResultModel;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * Box order list view. List loading, empty and refresh states are kept apart from request and open
 * results.
 */
public interface IOpenEBoxListView extends IBaseView {

    // 显示加载
    void showListLoading();

    // 显示空列表
    void showListEmpty();

    // 停止刷新
    void hideRefresh();

    // 显示刷新
    void showRefreshing();

    // 显示订单列表
    void showOrders(List<EBoxOrderBean.DataEntity.OrdersEntity> data);

    // 显示订单数量
    void showOrderCount(int count);

    // 显示请求结果
    void showRequestResult(boolean success, String message);

    // 显示开箱结果
    void showOpenResult(OpenEboxResultModel result);

}
