package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.CityModel;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * City picker view. The current city is given by id, name and province name, and the list as
 * CityModel entries.
 */
public interface IChooseCityView extends IBaseView {
    // 显示当前城市
    void showCity(int currentCityId, String currentCityName, String provinceName);

    // 显示当前城市名称
    void showCurrentCity(String cityName);

    // 显示城市列表
    void showCityList(List<CityModel.DataBean.CitysBean> citys);

    // 显示城市列表 tabName
    void showCityName(String cityName, int pagePosition);
}
