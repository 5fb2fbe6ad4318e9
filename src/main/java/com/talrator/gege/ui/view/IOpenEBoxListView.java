package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.EBoxOrderBean;
import com.talrator.gege.network.model.rsp.OpenEboxResultModel;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * Box order list view: the opening progress, the refresh and no-order states, the orders or the
 * count at other boxes, the terminal address, and open results.
 */
public interface IOpenEBoxListView extends IBaseView {

    // 显示开柜进度
    void showOpening();

    // 关闭开柜进度
    void hideOpening();

    // 停止刷新
    void hideRefresh();

    // 显示无订单
    void showNoOrders();

    // 显示订单列表
    void showOrders(List<EBoxOrderBean.DataEntity.OrdersEntity> data);

    // 本柜无订单, 显示其他柜的订单数量
    void showOrderCount(int count);

    // 显示快递柜地址
    void showTerminalAddress(boolean visible, String address);

    // 显示开箱结果
    void showOpenResult(OpenEboxResultModel result);

}
