/*
 * Drives the home screen as the view half of HomePresenter. initViews and pull-to-refresh ask the
 * presenter for choices, life data, title info and counts, and the presenter answers through the
 * IHomeView show callbacks, which fill the list adapter and HomeHeaderView. Those callbacks use
 * mHeaderView and mChoiceAdapter, which exist only after bindViews has run initListView. The city
 * lookup and the deposit action both go through one location permission request, and the value of
 * mLocateState when the result arrives decides which flow continues.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGToastUtil;
import com.bumptech.glide.Glide;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.enums.OnDepositListener;
import com.talrator.gege.enums.OnScanListener;
import com.talrator.gege.network.model.rsp.GegeChoiceModel;
import com.talrator.gege.network.model.rsp.GegeLifeModel;
import com.talrator.gege.network.model.rsp.HomeEstateCountModel;
import com.talrator.gege.network.model.rsp.HomeEstateModel;
import com.talrator.gege.presenter.HomePresenter;
import com.talrator.gege.ui.BaseFragment;
import com.talrator.gege.ui.adapter.GegeChoiceAdapter;
import com.talrator.gege.ui.view.IHomeView;
import com.talrator.gege.ui.widget.HomeFragmentPtrHeader;
import com.talrator.gege.ui.widget.HomeHeaderView;
import com.talrator.gege.ui.widget.HomeMainActionView;
import com.talrator.gege.ui.widget.LoadMoreXListView;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.LocateHelper;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.UINavi;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment<IHomeView, HomePresenter> implements
        IHomeView, OnDepositListener {

    @Bind(R.id.choose_city)
    TextView mTxtChooseCity;

    @Bind(R.id.ptr)
    PtrFrameLayout mPtrLayout;

    @Bind(R.id.home_list_view)
    LoadMoreXListView mListView;

    @Bind(R.id.out_flow_view)
    HomeMainActionView mHomeMainActionView;

    @Bind(R.id.image_title_msg)
    ImageView mImageTitleMsg;

    @Bind(R.id.title_area)
    ViewGroup mTitleArea;

    @Bind(R.id.fl_title_msg)
    ViewGroup mMsgBtn;

    /**
     * List header created in initListView. It holds the banner, the life data and the estate slots
     * with their count badges.
     */
    private HomeHeaderView mHeaderView;
    private GegeChoiceAdapter mChoiceAdapter;

    private LocateHelper mLocateHelper;

    /**
     * Starts at STATE_DENIED. initViews sets it to STATE_LOCATING when no city is stored, and
     * onDeposit sets it back, so whichever asked for location permission last decides how the
     * result is handled.
     */
    private int mLocateState = 0;
    private static final int STATE_DENIED = 0;
    private static final int STATE_LOCATING = 1;

    /**
     * Runs on pull-to-refresh. reloadChoices(false) asks for a first page, as initViews does,
     * while load-more passes true.
     */
    private void reloadAll() {
        presenter.reloadChoices(false);
        presenter.loadGegeLife();
        presenter.loadHomeTitleInfo();
        loadCounts();
    }

    private void initListView() {
        mHeaderView = new HomeHeaderView(context);
        // Added as a non-selectable header, so taps on it are not reported as list item clicks.
        mListView.addHeaderView(mHeaderView, null, false);
        mHomeMainActionView.setOnDepositListener(this);
        mChoiceAdapter = new GegeChoiceAdapter(context);
        mListView.setAdapter(mChoiceAdapter);
        // Paging stays off until showChoiceList receives a non-empty page.
        mListView.setLoadMoreEnabled(false);
        mListView.setLoadMoreListener(new LoadMoreXListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.reloadChoices(true);
            }
        });
    }

    private void initPtrLayout() {
        // Keeps horizontal swipes from starting a pull-to-refresh.
        mPtrLayout.disableWhenHorizontalMove(true);
        final HomeFragmentPtrHeader header = new HomeFragmentPtrHeader(context);
        mPtrLayout.addPtrUIHandler(header);
        // The refresh indicator stays at least 1000 ms even if data arrives sooner, and the header
        // then takes 500 ms to close.
        mPtrLayout.setLoadingMinTime(1000);
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setHeaderView(header);
        mPtrLayout.addPtrUIHandler(header);
        mPtrLayout.setPinContent(false);
        mPtrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                reloadAll();
            }
        });
    }

    /**
     * Stops both the pull header and the load-more footer, so whichever one started the request is
     * ended.
     */
    private void finishRefresh() {
        mPtrLayout.refreshComplete();
        mListView.stopLoadMore();
    }

    public HomeFragment() {
    }

    public static BaseFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    /**
     * The stored city name decides the flow. With none saved, location permission is requested,
     * and a received city is shown and sent to loadLocatedCity. Otherwise the saved name is shown
     * directly. Title info and counts are loaded in onResume instead.
     */
    @Override
    protected void initViews() {
        presenter.reloadChoices(false);
        presenter.loadGegeLife();
        String cityName = PersistentData.getInstance().getCityName();
        if (TextUtils.isEmpty(cityName)) {
            mLocateState = STATE_LOCATING;
            mLocateHelper = new LocateHelper(context, new LocateHelper.OnReceiveLocationInfoListener() {
                @Override
                public void onLocationReceived(String cityName, double latitude, double longitude) {
                    updateCityName(cityName);
                    presenter.loadLocatedCity(longitude, latitude);
                }
            });
            requestLocationPermission();
        } else {
            updateCityName(cityName);
        }
    }

    @Override
    protected void onCameraPermissionGranted() {
        UINavi.openScanCabinet(context);
    }

    /**
     * One permission serves two flows. While locating on first launch it starts the location
     * helper; after onDeposit has reset the state it opens deposit.
     */
    @Override
    protected void onLocationPermissionGranted() {
        if (mLocateState == STATE_LOCATING) {
            // mLocateHelper is created only in initViews' no-city branch, which is also the only
            // place that sets STATE_LOCATING.
            mLocateHelper.startLocation();
        } else {
            //寄件
            UINavi.openDeposit(context);
        }
    }

    @Override
    protected void onLocationPermissionDenied() {
        // A denial during a deposit request shows a toast. A denial during the city lookup still
        // calls loadLocatedCity, with 0 for both coordinates.
        if (mLocateState == STATE_DENIED) {
            //寄件因没有定位权限被拒绝
            MGToastUtil.showToast(R.string.open_permission_location_to_use_store);
        } else {
            presenter.loadLocatedCity(0, 0);
        }
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();
        setActivityViews(mTitleArea, new View[]{mTitleArea});
    }

    /**
     * Each request is skipped while presenter is null.
     */
    public void loadCounts() {
        if (presenter != null) {
            presenter.loadMessageCount();
        }

        if (presenter != null) {
            presenter.loadEstateCount();
        }
    }

    /**
     * Receives taps on the city label and the message button, forwarded by the view binder's
     * listeners for these two ids.
     */
    @OnClick({R.id.choose_city, R.id.fl_title_msg})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.choose_city:

                UINavi.openChooseCity(context);
                break;

            case R.id.fl_title_msg:

                UINavi.openMessage(context);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * autoRefresh starts the pull-to-refresh, whose onRefreshBegin calls reloadAll, so everything
     * reloads after the city changes.
     */
    public void onEvent(Event.UpdateCityChoiceEvent event) {
        updateCityName(event.getCityName());
        mPtrLayout.autoRefresh();
    }

    /**
     * Title info and counts reload on every resume, so the unread icon and badges pick up changes
     * made on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.loadHomeTitleInfo();
        loadCounts();
    }

    /**
     * Strips a trailing 市 only when it is the sole occurrence. 北京市 becomes 北京, while 市中市 (first 市
     * at index 0, length 3) is left whole. Empty or null names are set as they are.
     */
    private void updateCityName(String cityName) {
        if (!TextUtils.isEmpty(cityName) && cityName.contains("市") && cityName.indexOf("市") == cityName.length() - 1) {
            cityName = cityName.replace("市", "");
        }
        mTxtChooseCity.setText(cityName);
    }

    @Override
    public HomePresenter createPresenter() {
        return new HomePresenter(this);
    }

    @Override
    public void showRecommendList(List<GegeLifeModel.DataBean.RecommendrecommendsBean> dataList) {
        finishRefresh();
        mHeaderView.setBannerData(dataList);
    }

    /**
     * Marks the request as a deposit, so the permission result opens deposit or shows the toast
     * instead of starting location.
     */
    @Override
    public void onDeposit() {
        mLocateState = STATE_DENIED;
        requestLocationPermission();
    }

    @Override
    protected void bindViews(View view) {
        ButterKnife.bind(this, view);
        initPtrLayout();
        initListView();
        // A scan tap asks for camera permission; onCameraPermissionGranted then opens the scan
        // screen.
        mHomeMainActionView.setOnScanListener(new OnScanListener() {
            @Override
            public void onScan() {
                requestCameraPermission();
            }
        });
    }

    @Override
    public void showChoiceList(List<GegeChoiceModel.DataBean.RecommendsBean> dataList, boolean append) {
        finishRefresh();
        // When append is false the new page replaces the list; otherwise it is appended.
        if (!append) {
            mChoiceAdapter.clear();
        }
        mChoiceAdapter.addAll(dataList);
        mChoiceAdapter.notifyDataSetChanged();
        // Paging stays on only while the adapter holds items and the latest page was non-empty, so
        // an empty page stops further load-more.
        mListView.setLoadMoreEnabled(!mChoiceAdapter.isEmpty() && !dataList.isEmpty());
    }

    @Override
    public void showLifeData(GegeLifeModel gegeLifeModel) {
        HomeEstateModel bean1 = null;
        HomeEstateModel bean2 = null;
        HomeEstateModel bean3 = null;
        HomeEstateModel bean4 = null;

        // stops at the first failure, keeping the items read before it
        try {
            bean1 = FunctionUtils.getOrNull(gegeLifeModel.getData().getRecommendestate1(), 0);
            bean2 = FunctionUtils.getOrNull(gegeLifeModel.getData().getRecommendestate2(), 0);
            bean3 = FunctionUtils.getOrNull(gegeLifeModel.getData().getRecommendestate3(), 0);
            bean4 = FunctionUtils.getOrNull(gegeLifeModel.getData().getRecommendestate4(), 0);
        } catch (Exception e) {
        }
        // When all four estates are missing, the whole property bar is hidden and the slot views
        // are left as they were.
        if (bean1 == null
                && bean2 == null
                && bean3 == null
                && bean4 == null) {
            mHeaderView.setPropertyBarVisible(false);
            return;
        } else {
            mHeaderView.setPropertyBarVisible(true);
        }

        View[] actions = mHeaderView.getActions();
        TextView[] textViews = mHeaderView.getTextViews();
        ImageView[] imageViews = mHeaderView.getImageViews();

        HomeEstateModel[] modelItems = new HomeEstateModel[]{
                bean1,
                bean2,
                bean3,
                bean4
        };

        // Slot i shows modelItems[i]. A missing item leaves its slot INVISIBLE, which keeps its
        // space so the other slots keep their positions. The header's action, text and image
        // arrays need at least four entries each.
        for (int i = 0; i < modelItems.length; i++) {

            if (modelItems[i] != null) {
                bindEstateItem(modelItems[i], actions[i], textViews[i], imageViews[i]);
            } else {
                actions[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showEstateTitle(String title, int postion) {

    }

    /**
     * Counts are matched to slots by comparing each model name with the text already shown in each
     * header TextView, so they land only after showLifeData has bound the names. A name with no
     * match is ignored, and only the first matching slot gets the count.
     */
    @Override
    public void showEstateCount(HomeEstateCountModel homeEstateCountModel) {
        TextView[] textViews = mHeaderView.getTextViews();
        TextView[] countTxtViews = mHeaderView.getCountTexts();
        if (homeEstateCountModel.data == null) {
            return;
        }
        for (int i = 0; i < homeEstateCountModel.data.size(); i++) {
            HomeEstateCountModel.CountData model = homeEstateCountModel.data.get(i);
            for (int j = 0; j < textViews.length; j++) {
                if (textViews[j].getText().toString().equals(model.name)) {
                    setCountText(countTxtViews[j], model.count);
                    break;
                }
            }
        }
    }

    /**
     * A count of 0 hides the badge; otherwise the value is capped, so 5 shows 5 and 150 shows 99.
     * A negative count such as -3 is shown as it is.
     */
    private void setCountText(TextView textView, int count) {
        if (textView != null) {
            if (count == 0) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                if (count >= 99) {
                    textView.setText("99");
                } else {
                    textView.setText(String.valueOf(count));
                }
            }
        }
    }

    private void bindEstateItem(final HomeEstateModel model, View action, TextView textView, ImageView imageView) {
        // Made visible again because an earlier showLifeData call may have left this slot
        // INVISIBLE.
        action.setVisibility(View.VISIBLE);
        textView.setText(model.getName());
        Glide.with(context).load(ImageLoaderUtils.getImageBaseUrl(model.getImage())).into(imageView);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap opens the URL of the model captured for this slot when it was bound.
                UIHelper.openRefreshableWebPage(context, model.getUrl());
            }
        });
    }

    @Override
    public void showTabCount(int depositCount, int deliveryCount) {
        // Skipped once the view is unbound, since ButterKnife.unbind nulls this field in
        // onDestroyView.
        if (mHomeMainActionView != null) {
            mHomeMainActionView.setDeliveryCount(deliveryCount);
            mHomeMainActionView.setDepositCount(depositCount);
        }
    }

    @Override
    public void showLifeItem(GegeLifeModel.DataBean dataBean) {
        finishRefresh();
        mHeaderView.setGegeLifeData(dataBean);
    }

    @Override
    public void showUnreadCount(int count) {
        if (mImageTitleMsg != null) {
            // Any nonzero count, negatives included, selects the highlighted icon; only 0 shows
            // the normal one.
            mImageTitleMsg.setImageResource(count == 0 ? R.drawable.ic_title_note_n : R.drawable.ic_title_note_h);
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public IHomeView createView() {
        return this;
    }
}
