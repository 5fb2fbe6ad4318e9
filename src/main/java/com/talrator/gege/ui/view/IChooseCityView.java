package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.CityModel;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * City picker view: the result of a choice, messages, the city list as CityModel entries, and the
 * located city.
 */
public interface IChooseCityView extends IBaseView {
    // 显示选择城市结果
    void showChooseResult(int status, String msg, String cityName);

    // 显示提示信息
    void showMessage(String msg);

    // 显示城市列表
    void showCityList(List<CityModel.DataBean.CitysBean> citys);

    // 显示定位到的城市
    void showLocatedCity(String cityName, int cityId);
}
