package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.GegeChoiceModel;
import com.talrator.gege.network.model.rsp.GegeLifeModel;
import com.talrator.gege.network.model.rsp.HomeEstateCountModel;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * Home screen view: unread, storage and delivery counts, estate data, and the choice and recommend lists.
 */
public interface IHomeView extends IBaseView {
    // 显示未读消息总数
    void showUnreadCount(int count);

    // 显示寄存和快递数量
    void showTabCount(int depositCount, int deliveryCount);

    /**
     * Takes a single DataBean entry, while showLifeData takes the whole GegeLifeModel.
     */
    void showLifeItem(GegeLifeModel.DataBean model);

    void showLifeData(GegeLifeModel model);

    // 首页个人相关数据
    void showEstateCount(HomeEstateCountModel data);

    // 显示小区信息
    void showEstateTitle(String estateName,int pagePos);

    //显示精选信息
    void showChoiceList(List<GegeChoiceModel.DataBean.RecommendsBean> data,boolean append);

    //显示推荐信息
    void showRecommendList(List<GegeLifeModel.DataBean.RecommendrecommendsBean> data);
}
