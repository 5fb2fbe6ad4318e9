/*
 * Shows one parcel held in a pickup locker: pick code, box, courier number, storage or pickup
 * time, the locker's position on a Baidu map and the logistics history, with storage renewal and
 * remote box opening. Data comes either from a serialized detail model in the intent or from the
 * presenter loading an order id. A pull-to-refresh, started automatically after setup, calls
 * loadDelivery, and the presenter answers through the IDeliveryStateView callbacks such as
 * showDeliveryDetail. Actions that need location wait in pendingRefreshAction or
 * pendingNavigateAction until onLocationPermissionGranted runs them. boxModel, set by
 * showDeliveryDetail, is shared by navigation, renewal and remote opening.
 */
package com.talrator.gege.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnLongClick;

import com.android.mglibrary.util.MGToastUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.DeliveryBoxModel;
import com.talrator.gege.network.model.rsp.DeliveryDetailModel;
import com.talrator.gege.network.model.rsp.LogisticsModel;
import com.talrator.gege.presenter.DeliveryStatePresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.LogisticsListAdapter;
import com.talrator.gege.ui.view.IDeliveryStateView;
import com.talrator.gege.ui.widget.NestedXListView;
import com.talrator.gege.ui.widget.RemoteOpenDialog;
import com.talrator.gege.util.FormatUtils;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.LocateHelper;
import com.talrator.gege.util.NaviManager;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.UmengUtil;
import com.talrator.gege.util.ViewUtil;
import com.talrator.gege.util.helper.PayHelper;
import com.talrator.gege.util.helper.UINavi;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * page of order detail
 *
 */
public class DeliveryStateActivity extends BaseActivity<IDeliveryStateView, DeliveryStatePresenter> implements IDeliveryStateView {
    @Bind(R.id.rl_general_header)
    RelativeLayout headerView;
    @Bind(R.id.map_view)
    MapView mMapView;
    @Bind(R.id.list_view)
    NestedXListView mListView;
    @Bind(R.id.tv_address)
    TextView mTvAddress;
    @Bind(R.id.ptr)
    PtrFrameLayout mRefreshLayout;
    @Bind(R.id.fl_root_empty)
    LinearLayout flRootEmpty;
    @Bind(R.id.layout_container)
    RelativeLayout mLayoutContainer;
    @Bind(R.id.fab_nav)
    TextView mFabNav;
    @Bind(R.id.tv_noDeliveryInfo)
    TextView tvNoDeliveryInfo;
    @Bind(R.id.tv_pick_code)
    TextView mTvPickCode;
    @Bind(R.id.tv_box_number)
    TextView mTvBoxNumber;
    @Bind(R.id.tv_delivery_number)
    TextView mTvDeliveryNumber;
    @Bind(R.id.tv_store_time)
    TextView mTvStoreTime;
    @Bind(R.id.tv_time_label)
    TextView mTvTimeLabel;
    @Bind(R.id.btn_renew)
    TextView mBtnRenew;
    @Bind(R.id.tv_alert_message)
    TextView mTvAlertMessage;

    public static final int REQUEST_CODE = 1001;
    /**
     * Request code for the payment screen started in showRenewalResult; onActivityResult acts only
     * on results that carry this code.
     */
    private static final int REQUEST_CODE_PAY = 1001;

    /**
     * A serialized detail model passed under EXTRA_DELIVERY_DETAIL takes precedence over the order
     * id (see loadDelivery).
     */
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_FROM_PUSH = "from_push";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DELIVERY_DETAIL = "delivery_detail_model";

    /**
     * Taken from mMapView in initViews; bindDeliveryInfo and updateMyLocation draw on it.
     */
    private BaiduMap baiduMap;
    private LatLng myLatLng;
    /**
     * Filled by resolveTerminalLatLng on the first call that finds usable geo data, then returned
     * unchanged on later calls.
     */
    private LatLng terminalLatLng;

    private String orderId;

    private LogisticsListAdapter logisticsAdapter;
    /**
     * Created on the first showRemoteOpening and reused afterwards; hideRemoteOpening only
     * dismisses it.
     */
    private Dialog openDialog;
    private final BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_followed_selected);
    private DeliveryBoxModel boxModel;
    /**
     * Holds the retry dialog from a failed remote opening so that bindDeliveryInfo can close it
     * once the parcel's state leaves 0.
     */
    private Dialog remoteDialog;
    /**
     * When the intent carries this model, every refresh shows it without a network request, and
     * the offline check in onRefreshBegin is skipped.
     */
    private DeliveryDetailModel detailModel;

    @Override
    protected void readIntentExtras() {
        // Either extra may be missing, which leaves its field null; loadDelivery handles the
        // detail model first, then the order id, then neither.
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        detailModel = (DeliveryDetailModel) getIntent().getSerializableExtra(EXTRA_DELIVERY_DETAIL);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // header
        setHeaderTitleRes(R.string.logistics_detail);

        // refresh & list
        initRefreshAndList();

        // Only the top padding becomes 24 dp. The bottom takes getCompoundPaddingBottom, which
        // also counts the space of any bottom drawable.
        tvNoDeliveryInfo.setPadding(tvNoDeliveryInfo.getPaddingLeft(), ViewUtil.dpToPx(activity, 24), tvNoDeliveryInfo.getPaddingRight(),
                tvNoDeliveryInfo.getCompoundPaddingBottom());


        // Without a network the page stops here: no refresh is scheduled and the navigation
        // button gets no listener.
        baiduMap = mMapView.getMap();
        if (!isNetworkConnected()) {
            showConnectFirstToast();
            return;
        }
        // The refresh indicator stays at least 2000 ms; posting defers autoRefresh until after
        // setup returns, and the refresh reaches loadDelivery through the PtrHandler.
        mRefreshLayout.setLoadingMinTime(2000);
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh(true);
            }
        }, 150);

        // 地图相关控件初始化
        baiduMap = mMapView.getMap();
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);

        // Navigation first stores the work as pendingNavigateAction and then asks for location
        // permission. Once permission is granted, the device is located and NaviManager routes
        // from there to the locker.
        mFabNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.trackEvent(activity, "EnterDeliveryNavigation");
                pendingNavigateAction = new OnGetLocate() {
                    @Override
                    public void call() {
                        new LocateHelper(DeliveryStateActivity.this, new LocateHelper.OnReceiveLocationInfoListener() {
                            @Override
                            public void onLocationReceived(String city, double myLatitude, double myLongitude) {
                                // boxModel is null until the first showDeliveryDetail, so a
                                // location that arrives earlier does nothing.
                                if (boxModel == null) {
                                    return;
                                }
                                myLatLng = new LatLng(myLatitude, myLongitude);
                                LatLng latLng = resolveTerminalLatLng(boxModel); // terminal.geo
                                if (latLng != null) {
                                    NaviManager manager = new NaviManager();
                                    if (boxModel != null) {
                                        manager.navigate(DeliveryStateActivity.this, myLatLng, latLng, "我的位置", boxModel.getTerminal_address());
                                    }
                                } else {
                                    // This toast appears when resolveTerminalLatLng finds no
                                    // two-element geo list and nothing is cached.
                                    MGToastUtil.show("该快递柜没有位置信息");
                                }
                            }
                        }).startLocation();
                    }
                };

                checkCoarseLocationPermission();
            }
        });
    }

    /**
     * Each pending action is one-shot: onLocationPermissionGranted runs it and clears it, and a
     * newer assignment replaces one that has not run yet.
     */
    private OnGetLocate pendingRefreshAction;
    private OnGetLocate pendingNavigateAction;

    @Override
    protected void goBack() {
        finishWithResult();
    }

    @Override
    protected void onLocationPermissionGranted() {
        // If both actions are waiting, the remote-open retry runs before navigation.
        if (pendingRefreshAction != null) {
            pendingRefreshAction.call();
            pendingRefreshAction = null;
        }
        if (pendingNavigateAction != null) {
            pendingNavigateAction.call();
            pendingNavigateAction = null;
        }
    }

    /**
     * Set by every showRemoteStatus call, so a later failure overrides an earlier success;
     * finishWithResult turns it into RESULT_OK or RESULT_CANCELED.
     */
    private boolean remoteOpenSucceeded = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment goes through the same onRenewalSuccess path as a free renewal;
        // other result codes are ignored.
        if (requestCode == REQUEST_CODE_PAY) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // 支付成功
                    onRenewalSuccess();
                    break;

                case Activity.RESULT_CANCELED:
                    MGToastUtil.show("支付取消");
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window's pixel format is set before super.onCreate and before the content view, with
        // its map, is created.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        UmengUtil.trackEvent(this, "EnterDeliveryDetail");

        setContentView(R.layout.activity_delivery_state);
        // Binding has to follow setContentView, and initViews uses the bound fields, so these
        // three steps must stay in this order.
        ButterKnife.bind(this);

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown; onPause and onResume
        // forward to it the same way.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public DeliveryStatePresenter createPresenter() {
        return new DeliveryStatePresenter(this);
    }

    @Override
    public IDeliveryStateView createView() {
        return this;
    }

    @Override
    public void showRemoteResult(int resultCode, String msg, boolean buy) {

        // Both branches show the same confirmation and, on confirm, open the box with true as the
        // second argument. Only the buy case passes the locker name into the dialog.
        if (buy) {
            String terminal = FunctionUtils.getTerminalNameInline(boxModel);
            RemoteOpenDialog.showScanConfirmDialog(activity, msg, terminal, new RemoteOpenDialog.Callback() {
                @Override
                public void call() {
                    presenter.openBoxWithLocation(boxModel, true);
                }
            });
        } else {
            RemoteOpenDialog.showScanConfirmDialog(activity, msg, null, new RemoteOpenDialog.Callback() {
                @Override
                public void call() {
                    presenter.openBoxWithLocation(boxModel, true);
                }
            });
        }
    }

    /**
     * On success the refresh waits for the dialog's callback; on failure it starts at once, then
     * either a retry dialog (empty message) or a toast with message.
     */
    @Override
    public void showRemoteStatus(boolean succeed, String message) {
        remoteOpenSucceeded = succeed;
        if (succeed) {
            RemoteOpenDialog.showOpenSuccess(activity, new RemoteOpenDialog.Callback() {
                @Override
                public void call() {
                    startRefresh();
                }
            });
        } else {
            // On failure the refresh starts at once, so the page shows the box's current state
            // while the dialog or toast is up.
            startRefresh();
            if (TextUtils.isEmpty(message)) {
                remoteDialog = RemoteOpenDialog.showOpenFailed(activity, new RemoteOpenDialog.Callback() {
                    @Override
                    public void call() {
                        // The retry goes through the permission check and then reopens with false,
                        // unlike the confirmation path in showRemoteResult.
                        pendingRefreshAction = new OnGetLocate() {
                            @Override
                            public void call() {
                                presenter.openBoxWithLocation(boxModel, false);
                            }
                        };
                        checkCoarseLocationPermission();
                    }
                });
            } else {
                MGToastUtil.show(message);
            }
        }
    }

    interface OnGetLocate {

        void call();
    }

    /**
     * The geo list is read as [longitude, latitude], because LatLng takes latitude first: geo
     * [121.47, 31.23] gives LatLng(31.23, 121.47). A list that is null or not exactly two elements
     * leaves the cache empty, so the next call tries again.
     */
    private LatLng resolveTerminalLatLng(DeliveryBoxModel boxModel) {
        if (terminalLatLng == null) {
            List<Double> geo = boxModel.getTerminal_geo();
            if (geo != null && geo.size() == 2) {
                terminalLatLng = new LatLng(geo.get(1), geo.get(0));
            }
        }
        return terminalLatLng;
    }

    @Override
    public void hideRemoteOpening() {
        if (openDialog != null) {
            openDialog.dismiss();
        }
    }

    @Override
    public void showRemoteOpening() {
        if (openDialog == null) {
            openDialog = RemoteOpenDialog.createOpeningDialog(activity);
        }
        openDialog.show();
    }

    @Override
    public void showDeliveryDetail(DeliveryBoxModel model, List<LogisticsModel> logisticsModels) {
        // The container stays hidden until the first detail arrives.
        mLayoutContainer.setVisibility(View.VISIBLE);
        this.boxModel = model;
        bindDeliveryInfo(model, logisticsModels, true);

        mRefreshLayout.refreshComplete();
    }

    /**
     * Fills the detail views from model. The time texts read the boxModel field, so boxModel must
     * already be model, as showDeliveryDetail and onRenewalSuccess ensure. withList is false for
     * the renewal rebind, which keeps the current logistics list.
     */
    private void bindDeliveryInfo(final DeliveryBoxModel model, List<LogisticsModel> logisticsModels, boolean withList) {
        mBtnRenew.setText("我要续存");
        mRefreshLayout.refreshComplete();

        mTvPickCode.setText(model.getPassword());
        mTvBoxNumber.setText(String.format("%s%s", model.getRack_name(), model.getBox_name()));
        mTvDeliveryNumber.setText(String.format("%s(%s)", model.getNumber(), model.getDelivery_name()));
        // State 0 is the only state with a storage period and a working renew click. Any other
        // state shows the pickup time and removes the click listener.
        if (model.getState() == 0) {
            mTvTimeLabel.setText("保管时间");
            mBtnRenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRenewal();
                }
            });
            mBtnRenew.setTextColor(ContextCompat.getColor(activity, R.color.btn_blue));
            mTvStoreTime
                    .setText(String.format("%s 到 %s", FormatUtils.formatShortDateTimeFromString(boxModel.getDeliver_time()), FormatUtils.formatShortDateTimeFromString(boxModel.getTimeout_at())));
        } else {
            mTvTimeLabel.setText("取件时间");
            mBtnRenew.setOnClickListener(null);
            mBtnRenew.setTextColor(ContextCompat.getColor(activity, R.color.text_999_color));
            mTvStoreTime.setText(FormatUtils.formatDateMinuteFromString(boxModel.getFetch_time()));
        }

        mListView.setEmptyView(flRootEmpty);
        mListView.setVisibility(View.VISIBLE);

        if (withList) {
            // With a null or empty list the list is hidden, which leaves flRootEmpty visible as
            // its empty view; a non-empty list replaces the adapter contents.
            if (logisticsModels != null && logisticsModels.size() > 0) {
                logisticsAdapter.clear();
                logisticsAdapter.addAll(logisticsModels);
                logisticsAdapter.notifyDataSetChanged();
            } else {
                mListView.setVisibility(View.GONE);
            }
        }

        ellipsizeText(mTvAddress, String.format("取件地址：%s", FunctionUtils.getTerminalNameInline(model)), 16, 70);

        // address
        terminalLatLng = resolveTerminalLatLng(model); // terminal.geo
        // The locker position is fed in as the map's location data to centre the view, and each
        // bind adds one marker overlay at that point.
        if (terminalLatLng != null) {
            MyLocationData locationData = new MyLocationData.Builder()
                    .latitude(terminalLatLng.latitude)
                    .longitude(terminalLatLng.longitude)
                    .build();
            updateMyLocation(locationData);
            // 地图上标注代码为快递柜自身的地址位置
            MarkerOptions boxLocationMarker = new MarkerOptions()
                    .position(terminalLatLng)
                    .icon(markerIcon);
            baiduMap.addOverlay(boxLocationMarker);
        }
        if (remoteDialog != null && remoteDialog.isShowing()) {
            if (model.getState() != 0) { // 已取件了，关闭弹窗
                remoteDialog.dismiss();
            }

        }
    }

    /**
     * Centres the map on the given point at zoom 17 with an animated move.
     */
    private void updateMyLocation(MyLocationData locationData) {
        baiduMap.setMyLocationData(locationData);
        mMapView.showScaleControl(false);
        LatLng latLng = new LatLng(locationData.latitude, locationData.longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(17.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Runs after layout through post so that getMeasuredWidth is real. maxWidth and lastLineWidth
     * count characters, not pixels. padding comes from minPaddingDp, and minPadding from
     * suffixWidthCount, which is reserved off the two-line width.
     */
    void ellipsizeText(final TextView tvAddress, final String content, final int minPaddingDp, final int suffixWidthCount) {
        tvAddress.post(new Runnable() {
            @Override
            public void run() {
                String text = content;
                int minPadding = ViewUtil.dpToPx(activity, suffixWidthCount);
                int padding = ViewUtil.dpToPx(activity, minPaddingDp);
                TextPaint tp = tvAddress.getPaint();
                // 测量下宽度，不需要省略的长度
                float width = tp.measureText(text);  // 文字的长度
                int avaliableWidth = tvAddress.getMeasuredWidth() - padding * 2; // textview可以显示的宽度，第一行左右padding
                Integer maxWidth = null;
                Integer lastLineWidth = null;
                if (width > avaliableWidth) { // 要处理
                    // Example: if prefix 21 is the first wider than one line, maxWidth = 20. If
                    // prefix 38 then passes the two-line test, lastLineWidth = 38 - 1 - 20 = 17.
                    for (int i = 0, l = text.length(); i < l; i++) {
                        String p = text.substring(0, i);
                        float pw = tp.measureText(p);
                        if (maxWidth == null && pw > avaliableWidth) {
                            maxWidth = i - 1;
                        }
                        // 第二行
                        String candidateLine = p;
                        if (maxWidth != null && tp.measureText(candidateLine) + padding * 2 > avaliableWidth * 2 - minPadding) {
                            lastLineWidth = i - 1 - maxWidth;
                            break;
                        }
                    }
                }

                if (maxWidth == null) { // 不用处理
                    tvAddress.setText(text);
                } else { // 要处理
                    if (lastLineWidth != null) { // 有第二行

                        int threeLineWidth = maxWidth * 2 + lastLineWidth;
                        // With maxWidth 20 and lastLineWidth 17, a text of 21 to 37 characters is
                        // set unchanged.
                        if (text.length() > maxWidth && text.length() <= maxWidth + lastLineWidth) { // 正好2行

                            tvAddress.setText(text);
                        } else {
                            if (text.length() > maxWidth + lastLineWidth) { // 超过2行了
                                // A text longer than maxWidth + lastLineWidth gets extra bottom
                                // padding: 8 dp if it is longer than two full first lines,
                                // otherwise 23 dp.
                                boolean fitIn = text.length() > maxWidth + maxWidth;
                                int widthDp = fitIn ? 8 : 23;
                                tvAddress.setPadding(tvAddress.getPaddingLeft(), tvAddress.getPaddingTop(), tvAddress.getPaddingRight(), ViewUtil.dpToPx(activity, widthDp));
                            }
                            // threeLineWidth is 2 × 20 + 17 = 57, so a 60-character text becomes
                            // its first 55 characters plus "...".
                            if (text.length() > threeLineWidth && threeLineWidth > 2) {
                                text = text.substring(0, threeLineWidth - 2) + "...";
                            }
                            tvAddress.setText(text);
                            return;
                        }
                    } else {
                        tvAddress.setText(text);
                    }
                }
            }
        });
    }

    /**
     * When the order is not found the page is left for the delivery list.
     */
    @Override
    public void showOrderNotFound() {
        // Ends the refresh indicator before the toast and the jump to the delivery list.
        mRefreshLayout.refreshComplete();
        MGToastUtil.show(R.string.no_order_id);
        UINavi.openMyDelivery(activity);
        finish();
    }

    private void initRefreshAndList() {
        setupPtrHeader(mRefreshLayout);
        // Every pull-to-refresh reloads through loadDelivery.
        mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Without a detail model and without a network, the refresh is ended at once and
                // nothing loads.
                if (detailModel == null && !isNetworkConnected()) {
                    ptrFrameLayout.refreshComplete();
                    showConnectFirstToast();
                    return;
                }
                loadDelivery();
            }
        });
        // The list is display-only: disabled, not focusable, and without load-more.
        mListView.setEnabled(false);
        mListView.setFocusable(false);
        mListView.setLoadMoreEnabled(false);
        logisticsAdapter = new LogisticsListAdapter(activity);
        mListView.setAdapter(logisticsAdapter);
    }

    private void loadDelivery() {
        if (detailModel != null) {
            showDeliveryDetail(detailModel.getOrder(), detailModel.getLogistics());
            return;
        }

        if (!TextUtils.isEmpty(orderId)) {
            // An order id must be exactly 24 characters; any other length ends the refresh with a
            // toast and sends no request. A null or empty id leaves the page for the delivery
            // list.
            if (orderId.length() != 24) {
                MGToastUtil.show("您的运单号不正确");
                mRefreshLayout.refreshComplete();
                return;
            }
            presenter.loadDeliveryOrder(orderId);
        } else {
            UINavi.openMyDelivery(activity);
            finish();

        }
    }

    /**
     * Uses the same minimum loading time and 150 ms delayed autoRefresh as initViews, so the
     * refresh again reaches loadDelivery.
     */
    private void startRefresh() {
        mRefreshLayout.setLoadingMinTime(2000);
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh(true);
            }
        }, 150);
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    private Toast toast;

    /**
     * A free renewal completes at once. Otherwise the payment screen opens with four pay types,
     * the renewal order id and the fee, and its result returns to onActivityResult under
     * REQUEST_CODE_PAY.
     */
    @Override
    public void showRenewalResult(boolean isFree, String renewalOrderId, int fee) {

        if (isFree) { // 续存成功
            onRenewalSuccess();
        } else { // 跳转第三方支付
            TradingPayActivity.startWithCancelUrl(this, REQUEST_CODE_PAY, new int[]{PayHelper.PAY_TYPE_ALIPAY, PayHelper.PAY_TYPE_WECHAT, PayHelper.PAY_TYPE_BESTPAY, PayHelper.PAY_TYPE_BALANCE}, new String[]{renewalOrderId}, fee, 1,
                    TradingPayActivity.DELIVERY_RENEWAL_TIMEOUT_SERVICE, null);

        }
    }

    @Override
    public void showRenewalFailed() {
        showTip("续存失败，请重试", headerView);
    }

    /**
     * A single custom Toast is reused. Its view and position are built on the first call, just
     * below the anchor, and later calls only replace the text.
     */
    private void showTip(String message, View anchor) {
        if (toast == null) {
            toast = new Toast(this);
            TextView textView = new TextView(this);
            textView.setBackgroundColor(Color.parseColor("#F6D6A2"));
            textView.setTextColor(Color.parseColor("#F07908"));
            textView.setText(message);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(12, 12, 12, 12);
            int offsetY = (int) (anchor.getY() + anchor.getHeight());

            // On API 19 and later the status bar height is subtracted from the anchor's bottom
            // edge before it is used as the top offset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                offsetY -= ViewUtil.getStatusBarHeight(this);
            }
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, offsetY);
            toast.setView(textView);
        } else {
            View view = toast.getView();
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setText(message);
            }
        }

        toast.show();
    }

    private void startRenewal() {

        UmengUtil.trackEvent(activity, "Renewal");
        // The guide dialog appears at most once: the first-renewal flag is stored as false before
        // the dialog shows, and only when the box's free-renewal flag is 1. boxModel is non-null
        // here because the renew click is set only in bindDeliveryInfo.
        if (PersistentData.getInstance().isFirstRenewal() && boxModel.getIs_timeout_renewal_free() == 1) { // 显示用户指导
            PersistentData.getInstance().setFirstRenewal(false);

            View view = View.inflate(this, R.layout.dialog_renewal_prompt, null);
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.TransparentDialog).setView(view).create();
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.transparent);
            }
            // The dialog cannot be cancelled, so it closes only through its cancel icon or its
            // renew button.
            dialog.setCancelable(false);
            view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengUtil.trackEvent(activity, "RenewalCancel");
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.tv_renewal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengUtil.trackEvent(activity, "RenewalFree");
                    showRenewPayDialog();
                    dialog.dismiss();
                }
            });
        } else {
            showRenewPayDialog();
        }
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    @OnLongClick(R.id.btn_renew)
    public boolean onRenewButtonLongClick() {
        return false;
    }

    @OnLongClick(R.id.tv_address)
    public boolean onAddressLongClick() {
        return false;
    }

    private void showRenewPayDialog() {
        if (boxModel == null) {
            return;
        }
        // A free flag of 1 requests the renewal order at once. Any other value first asks the user
        // to confirm payment.
        if (boxModel.getIs_timeout_renewal_free() == 1) { // 免费
            presenter.loadRenewalOrder(orderId);
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("续存支付").setMessage("本月免费续存已用完，如需续存需支付1元费用").setPositiveButton("去支付", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UmengUtil.trackEvent(activity, "RenewalConfirmPay");
                    presenter.loadRenewalOrder(orderId);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UmengUtil.trackEvent(activity, "RenewalCancelPay");
                }
            }).create();
            dialog.show();
            // getButton is called after show because AlertDialog creates its buttons when it is
            // shown.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.btn_blue));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.text_444_color));

        }

    }

    /**
     * Disables the renew button at once. After 2000 ms on the current looper it shows the tip,
     * clears the free flag so the next renewal goes through the payment prompt, and rebinds the
     * details while keeping the list.
     */
    private void onRenewalSuccess() {
        mBtnRenew.setText("正在续存...");
        mBtnRenew.setTextColor(ContextCompat.getColor(activity, R.color.text_999_color));
        mBtnRenew.setOnClickListener(null);
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showTip("该快件已成功续存1次（48小时）", headerView);
                boxModel.setIs_timeout_renewal_free(0);
                // 保管时间延长48小时
                long timeoutMillis = FormatUtils.parseDateTime(boxModel.getTimeout_at()) + 48 * 60 * 60 * 1000L;
                boxModel.setTimeout_at(FormatUtils.formatDateTime(timeoutMillis));
                bindDeliveryInfo(boxModel, null, false);
                hideRemoteOpening();
            }
        }, 2000);
    }

    /**
     * Both the back key and the header's back action finish through here, so the caller learns
     * whether the last remote opening succeeded.
     */
    private void finishWithResult() {
        if (remoteOpenSucceeded) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

}
