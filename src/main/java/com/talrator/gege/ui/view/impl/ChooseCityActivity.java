/*
 * Screen for picking a city from the saved choice, the located city or a list from the server.
 * onCreate binds the views and builds the list adapter. loadCities then shows the saved city, asks
 * the presenter for the list and creates a LocateHelper behind a coarse location permission check.
 * Located coordinates go to the presenter, which reports back through showCityList,
 * showLocatedCity and showChooseResult. Taps on the saved city, the located city and the list rows
 * all call presenter.chooseCity, and a result code of zero closes the screen.
 */
package com.talrator.gege.ui.view.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.CityModel;
import com.talrator.gege.presenter.ChooseCityPresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.ChooseCityAdapter;
import com.talrator.gege.ui.view.IChooseCityView;
import com.talrator.gege.util.LocateHelper;
import com.talrator.gege.util.PersistentData;

import java.util.List;

public class ChooseCityActivity extends BaseActivity<IChooseCityView, ChooseCityPresenter>
        implements IChooseCityView {

    @Bind(R.id.chosen_city)
    TextView mChosenCity;
    @Bind(R.id.chosen)
    LinearLayout mChosen;
    @Bind(R.id.located_city)
    TextView mLocatedCity;
    @Bind(R.id.locate)
    LinearLayout mLocate;
    @Bind(R.id.list_view)
    ListView mListView;
    /**
     * Created in initCityList; showCityList fills it with the server list.
     */
    private ChooseCityAdapter cityAdapter;
    /**
     * Replaced on each loadCities call and stopped in onDestroy.
     */
    private LocateHelper locateHelper;

    @Override
    public ChooseCityPresenter createPresenter() {
        return new ChooseCityPresenter(activity);
    }

    /**
     * Runs only once permission is granted. locateHelper is already set because loadCities
     * creates it before the permission check.
     */
    @Override
    protected void onLocationPermissionGranted() {
        // 获取当前坐标
        locateHelper.startLocation();
    }

    /**
     * No dialog is shown. The located-city row appears only through showLocatedCity.
     */
    @Override
    protected void showLocationPermissionDialog() {
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.choose_city);
        initCityList();
    }

    /**
     * A row click reads the CitysBean at that position and chooses it, narrowing get_id() to an
     * int with a cast.
     */
    private void initCityList() {
        // 设置适配器
        cityAdapter = new ChooseCityAdapter(activity);
        mListView.setAdapter(cityAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
                CityModel.DataBean.CitysBean city = (CityModel.DataBean.CitysBean) cityAdapter.getItem(position);
                presenter.chooseCity(city.getName(), (int) city.get_id());
            }
        });
    }

    @Override
    public void showMessage(String msg) {
        MGToastUtil.showToast(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        ButterKnife.bind(this);
        // initViews must run before loadCities, because the adapter has to exist when the city
        // list arrives.
        initViews();
        loadCities();
    }

    /**
     * Reads the saved city; an empty name hides the chosen row. This also runs on network reload,
     * which reloads the list and replaces the LocateHelper each time.
     */
    private void loadCities() {
        final String cityName = PersistentData.getInstance().getCityName();
        final int cityId = PersistentData.getInstance().getCityId();
        if (TextUtils.isEmpty(cityName)) {
            mChosen.setVisibility(View.GONE);
        } else {
            mChosenCity.setText(cityName);
            // The click uses the saved name and id as they were read at this point.
            mChosenCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.chooseCity(cityName, cityId);
                }
            });
        }
        // 获取城市列表
        presenter.loadCityList();
        // 初始化定位
        // A reload first stops the location that the earlier load started.
        if (locateHelper != null) {
            locateHelper.stopLocation();
        }
        // The helper does not start locating until onLocationPermissionGranted calls
        // startLocation.
        locateHelper = new LocateHelper(getApplicationContext(), new LocateHelper.OnReceiveLocationInfoListener() {
            @Override
            public void onLocationReceived(String city, double latitude, double longitude) {
                // The listener gives latitude first, but the presenter takes longitude first.
                presenter.locateCity(longitude, latitude);
            }
        });
        checkCoarseLocationPermission();
    }

    /**
     * locateHelper is always set by this point, because onCreate reaches loadCities.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locateHelper.stopLocation();
    }

    @Override
    protected void onNetworkReload() {
        loadCities();
    }

    /**
     * Network errors are shown over the content_area container. shouldCheckNetwork turns the check
     * on, and onNetworkReload reruns loadCities.
     */
    @Override
    protected int getNetworkErrorTargetId() {
        return R.id.content_area;
    }

    @Override
    protected boolean shouldCheckNetwork() {
        return true;
    }

    @Override
    public void showCityList(List<CityModel.DataBean.CitysBean> cities) {
        cityAdapter.setData(cities);
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * A code of 0 counts as success and closes the screen; any other code shows the message as a
     * toast.
     */
    @Override
    public void showChooseResult(int code, String message, String cityName) {
        if (code == 0) {
            finish();
        } else {
            MGToastUtil.showToast(message);
        }
    }

    /**
     * Reveals the located row and makes its text choose that city; a later call replaces the
     * listener.
     */
    @Override
    public void showLocatedCity(final String cityName, final int cityId) {
        mLocatedCity.setText(cityName);
        mLocate.setVisibility(View.VISIBLE);
        mLocatedCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.chooseCity(cityName, cityId);
            }
        });
    }

    @Override
    public IChooseCityView createView() {
        return this;
    }
}
