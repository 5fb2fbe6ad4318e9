/*
 * Handles city selection. chooseCity posts the city id as "cid", saves any cookie from the
 * response, and on status 0 stores the city name and id in PersistentData and posts
 * UpdateCityChoiceEvent on the default EventBus. loadCityList shows the server's city list, and
 * locateCity asks the server for the city at a coordinate. Each callback returns early when the
 * response cannot be parsed.
 */
package com.talrator.gege.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.CityModel;
import com.talrator.gege.network.model.rsp.LocatedCityModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IChooseCityView;
import com.talrator.gege.util.PersistentData;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChooseCityPresenter extends BasePresenter<IChooseCityView> {
    private static final String logTag = "ChooseCityPresenter";

    private Activity activity;

    public ChooseCityPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * cityName is never sent; it is stored and shown only if the server returns status 0.
     */
    public void chooseCity(final String cityName, final int cityId) {
        MGRequestParams params = new MGRequestParams();
        params.put("cid", cityId);

        NetClient.postCity(activity, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // The cookie is saved before the detach check, so it is kept even if the view is
                // gone.
                String cookie = response.getCookie();
                if (!TextUtils.isEmpty(cookie)) {
                    PersistentData.getInstance().setCookie(cookie);
                    MGLogUtil.debug("cookie", "after choose city: cookie saved");
                }
                if (isDetached()) {
                    return;
                }

                BaseRsp baseRsp = response.parse(BaseRsp.class);
                if (baseRsp == null) {
                    return;
                }
                // Only status 0 stores the city name and id. showChooseResult is still called for any
                // parsed status so the view can show the message.
                if (baseRsp.getStatus() == 0) {
                    PersistentData.getInstance().setCityName(cityName);
                    PersistentData.getInstance().setCityId(cityId);
                    // Listeners receive the event only after the name and id have been saved.
                    EventBus.getDefault().post(new Event.UpdateCityChoiceEvent(cityName, cityId));
                }

                getView().showChooseResult(baseRsp.getStatus(), baseRsp.getMsg(), cityName);
                MGLogUtil.debug(logTag, response.getBody());
            }
        });
    }

    public void loadCityList() {

        NetClient.getCitys(activity, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // The guard here checks for a null view instead of calling isDetached.
                if (getView() == null) {
                    return;
                }

                CityModel cityModel = response.parse(CityModel.class);
                if (cityModel == null) {
                    return;
                }

                if (cityModel.getStatus() == 0) {
                    List<CityModel.DataBean.CitysBean> citysBeanList = cityModel.getData().getCitys();
                    getView().showCityList(citysBeanList);
                    MGLogUtil.debug(logTag, "city list" + response.getBody());
                } else {
                    // A failure message is passed to showMessage.
                    getView().showMessage(cityModel.getMsg());
                }
            }
        });
    }


    public void locateCity(double longtitude, double latitude) {
        // This method takes longitude first but passes latitude first to NetClient.getCurrentCity;
        // keep the order right when changing either signature.
        NetClient.getCurrentCity(activity, latitude, longtitude, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }

                LocatedCityModel locatedCityModel = response.parse(LocatedCityModel.class);
                if (locatedCityModel == null) {
                    return;
                }
                // A non-zero status shows nothing; the body is only logged.
                if (locatedCityModel.getStatus() == 0) {
                    getView().showLocatedCity(locatedCityModel.getData().getName(), locatedCityModel.getData().get_id());
                }


                MGLogUtil.debug(logTag, response.getBody());

            }
        });
    }
}
