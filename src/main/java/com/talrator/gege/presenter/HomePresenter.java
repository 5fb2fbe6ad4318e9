/*
 * Loads the home screen's data: estate counts, recommended life content, tab counts, unread
 * messages, a paged choice list and the located city. Each load is an independent NetClient
 * request with the fragment as context. Its callback returns if the presenter is detached, parses
 * the body, updates the IHomeView only when the status is 0, and logs the body. The choice list
 * keeps its paging position in nextCursor, shared by reloadChoices and loadChoices. City selection
 * chains loadLocatedCity into chooseCity, which stores the server cookie and the chosen city in
 * PersistentData and posts an UpdateCityChoiceEvent on the EventBus.
 */
package com.talrator.gege.presenter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.BeanMessage;
import com.talrator.gege.network.model.rsp.GegeChoiceModel;
import com.talrator.gege.network.model.rsp.GegeLifeModel;
import com.talrator.gege.network.model.rsp.HomeEstateCountModel;
import com.talrator.gege.network.model.rsp.HomeTitleInfoModel;
import com.talrator.gege.network.model.rsp.LocatedCityModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IHomeView;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomePresenter extends BasePresenter<IHomeView> {

    private static final String TAG = "HomePresenter";
    /**
     * Cursor for the next choice page; the empty string requests the first page, and it changes
     * only after a non-empty page arrives.
     */
    private String nextCursor = "";
    private Fragment fragment;

    public HomePresenter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * With loadMore false the cursor is cleared, so page one is requested. With true, the cursor
     * saved from the last non-empty page is sent. Example: a page with items and next_cursor "c2"
     * makes the next loadMore request send "c2". An empty page keeps "c2", so a later loadMore
     * asks for the same page again.
     */
    public void reloadChoices(boolean loadMore) {

        if (loadMore == false) {
            nextCursor = "";
        }
        loadChoices(nextCursor, loadMore);
    }

    public void loadEstateCount() {
        NetClient.getEstateCheck(fragment, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                // A null parse ends the callback without logging or informing the view, as in
                // every loader here except loadMessageCount.
                HomeEstateCountModel model = response.parse(HomeEstateCountModel.class);
                if (model == null) {
                    return;
                }
                if (model.status == 0) {
                    getView().showEstateCount(model);
                }

                MGLogUtil.debug(TAG, "getHomeInfo:///" + response.getBody());
            }
        });
    }

    public void loadGegeLife() {
        NetClient.getRecommends(fragment, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                GegeLifeModel model = response.parse(GegeLifeModel.class);
                if (model == null) {
                    return;
                }
                if (model.getStatus() == 0) {
                    // The same data bean feeds the recommend list and the life item, and
                    // showLifeData receives the whole model.
                    GegeLifeModel.DataBean data = model.getData();
                    getView().showRecommendList(data.getRecommendrecommends());
                    getView().showLifeItem(data);
                    getView().showLifeData(model);
                }

                MGLogUtil.debug(TAG, "getGegeLife:///" + response.getBody());
            }
        });
    }

    public void loadHomeTitleInfo() {
        NetClient.getDeliverInfo(fragment, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                HomeTitleInfoModel model = response.parse(HomeTitleInfoModel.class);
                if (model == null) {
                    return;
                }
                if (model.getStatus() == 0) {
                    // Passes two counts to the tab badges: first the storage count, then the
                    // delivery count.
                    getView().showTabCount(model.getData().getStorage().getCnt(), model.getData().getDelivery().getCnt());

                }

                MGLogUtil.debug(TAG, "getHomeInfo:///" + response.getBody());
            }
        });
    }

    public void loadMessageCount() {
        NetClient.getMessageInfo(fragment, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                BeanMessage model = response.parse(BeanMessage.class);
                if (model == null) {
                    // Only this loader logs the error message when parsing fails; the others
                    // return silently.
                    MGLogUtil.error(TAG, "message count" + response.getErrorMessage());
                    return;
                }
                if (model.getStatus() == 0) {
                    int count = model.getData().getCount();
                    getView().showUnreadCount(count);
                }

                MGLogUtil.debug(TAG, "message count" + response.getBody());
            }
        });
    }

    /**
     * loadMore is forwarded unchanged to showChoiceList, together with the page's items.
     */
    private void loadChoices(String cursor, final boolean loadMore) {
        NetClient.getTradingRecommends(fragment, cursor, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                GegeChoiceModel model = response.parse(GegeChoiceModel.class);
                if (model == null) {
                    return;
                }
                if (model.getStatus() == 0) {
                    List<GegeChoiceModel.DataBean.RecommendsBean> recommends = model.getData().getRecommends();
                    //如果没有找到，不更新next_cursor
                    if (recommends.size() > 0) {
                        // Only a status 0 page with items moves the cursor forward.
                        nextCursor = model.getData().getNext_cursor();
                    }
                    // showChoiceList is called even when the page is empty, with an empty list.
                    getView().showChoiceList(recommends, loadMore);
                }

                MGLogUtil.debug(TAG, "getGegeChoice:///" + response.getBody());
            }
        });
    }

    /**
     * On success the server's city name and id are handed to chooseCity, so locating leads
     * straight into selecting that city.
     */
    public void loadLocatedCity(double longitude, double latitude) {
        NetClient.getCurrentCityForFragment(fragment, latitude, longitude, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {

                // Logging happens before the detach check, so each response is logged even after
                // the view is gone.
                FunctionUtils.logRequestResponse(request, response);

                if (isDetached()) {
                    return;
                }
                LocatedCityModel model = response.parse(LocatedCityModel.class);
                if (model == null) {
                    return;
                }
                if (model.getStatus() == 0) {
                    chooseCity(model.getData().getName(), model.getData().get_id());
                }
            }
        });
    }

    /**
     * Posts the city id as "cid". A successful status stores the name and id locally and
     * broadcasts the change.
     */
    public void chooseCity(final String cityName, final int cityId) {
        MGRequestParams params = new MGRequestParams();
        params.put("cid", cityId);

        NetClient.postCityFromFragment(fragment, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // The cookie is saved before the detach check, so a session cookie from the
                // response is kept even if the view is gone; an empty or null cookie leaves the
                // stored one unchanged.
                String cookie = response.getCookie();
                if (!TextUtils.isEmpty(cookie)) {
                    PersistentData.getInstance().setCookie(cookie);
                    MGLogUtil.debug("cookie", "after choose city:////" + cookie);

                }
                if (isDetached()) {
                    return;
                }
                BaseRsp model = response.parse(BaseRsp.class);
                if (model == null) {
                    return;
                }
                if (model.getStatus() == 0) {
                    PersistentData.getInstance().setCityName(cityName);
                    PersistentData.getInstance().setCityId(cityId);
                    // The event carries the same name and id just persisted, so other screens can
                    // update without reading PersistentData.
                    EventBus.getDefault().post(new Event.UpdateCityChoiceEvent(cityName, cityId));
                }
                MGLogUtil.debug(TAG, response.getBody());
            }
        });
    }
}
