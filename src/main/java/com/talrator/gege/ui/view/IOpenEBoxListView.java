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

    // 显示开柜进度
    void showListLoading();

    // 关闭开柜进度
    void showListEmpty();

    // 停止刷新
    void hideRefresh();

    // 显示无订单
    void showRefreshing();

    // 显示订单列表
    void showOrders(List<EBoxOrderBean.DataEntity.OrdersEntity> data);

    // 本柜无订单, 显示其他柜的订单数量
    void showOrderCount(int count);

    // 显示快递柜地址
    void showRequestResult(boolean success, String message);

    // 显示开箱结果
    void showOpenResult(OpenEboxResultModel result);

}
