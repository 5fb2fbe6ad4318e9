/*
 * Shows a paged list of couriers fetched from the server, with pull-to-refresh and load-more on
 * the list. A refresh and reloadCouriers both reset nextCursor to empty before calling
 * loadCouriers, while load-more passes the stored nextCursor. Each response either replaces the
 * adapter's rows (empty cursor) or appends to them, then advances nextCursor and decides whether
 * load-more stays on. Tapping a number in the adapter reaches onCall, which stores it in phone and
 * opens a confirm dialog. The call itself is placed in onCallPhonePermissionGranted once the
 * permission check passes.
 */
package com.talrator.gege.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGDeviceInfoUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.OnCallListener;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.BeanCourierListModel;
import com.talrator.gege.network.model.rsp.CourierListModel;
import com.talrator.gege.network.model.rsp.CourierModel;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.CourierListAdapter;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.ui.widget.LoadMoreXListView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 类说明：发件箱
 *
 */
public class SendDeliveryActivity extends BaseActivity implements OnCallListener {

    private final static String TAG = SendDeliveryActivity.class.getSimpleName();
    /**
     * 快递列表
     */
    @Bind(R.id.list_view)
    LoadMoreXListView mListView;

    @Bind(R.id.ptr)
    PtrFrameLayout mPtrFrameLayout;

    private CourierListAdapter courierAdapter;
    /**
     * Cursor of the next page, taken from the last response that had rows. Empty means the next
     * request starts from the first page.
     */
    private String nextCursor = "";
    /**
     * Number chosen in onCall, kept so the permission callback can dial it after the dialog
     * closes.
     */
    private String phone;

    @Override
    protected boolean shouldCheckNetwork() {
        return true;
    }

    @Override
    protected int getNetworkErrorTargetId() {
        return R.id.ptr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_delivery);
        ButterKnife.bind(this);
        initViews();
        // initViews runs first so the adapter and refresh frame exist before the first response
        // arrives.
        reloadCouriers();
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setHeaderTitleRes(R.string.send_delivery);

        initListView();
    }

    @Override
    protected void onCallPhonePermissionGranted() {
        MGDeviceInfoUtil.callPhone(activity, phone);
    }

    private void initListView() {
        setupPtrHeader(mPtrFrameLayout);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The toast only warns; the request is still sent with an empty cursor when
                // offline.
                if (!isNetworkConnected()) {
                    showConnectFirstToast();
                }
                nextCursor = "";
                loadCouriers(nextCursor);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up, that is,
                // when it is at its top.
                return !mListView.canScrollVertically(-1);
            }
        });

        // Load-more stays off until a response with rows turns it on.
        mListView.setLoadMoreEnabled(false);
        mListView.setLoadMoreListener(new LoadMoreXListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // As with refresh, being offline only shows a toast and the next page is still
                // requested.
                if (!isNetworkConnected()) {
                    showConnectFirstToast();
                }
                loadCouriers(nextCursor);
            }
        });

        LayoutInflater infater = getLayoutInflater();
        // Passing the list as parent with attachToRoot false gives the header its layout params
        // without attaching it twice.
        View headView = infater.inflate(R.layout.header_activity_send_delivery, mListView, false);
        mListView.addHeaderView(headView);

        courierAdapter = new CourierListAdapter(activity, this);

        mListView.setAdapter(courierAdapter);
    }

    private void loadCouriers(final String cursor) {
        NetClient.getCouriers(activity, cursor, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                BeanCourierListModel courierListRsp = response.parse(BeanCourierListModel.class);
                // A response that cannot be parsed still ends both indicators, so the list is not
                // left spinning.
                if (courierListRsp == null) {
                    mPtrFrameLayout.refreshComplete();
                    mListView.stopLoadMore();
                    return;
                }

                // A load-more response whose cursor no longer matches the field belongs to a list
                // that has since been restarted, so it is dropped.
                if (!TextUtils.isEmpty(cursor) && !cursor.equals(nextCursor)) {
                    mListView.stopLoadMore();
                    return;
                }

                // Only status 0 changes the list; any other status just stops the indicators
                // below.
                if (courierListRsp.getStatus() == 0) {
                    CourierListModel courierListModel = courierListRsp.getData();
                    // Keyed on the cursor this request was sent with. Refresh and reloadCouriers
                    // request with an empty cursor, so an empty argument means this response
                    // starts a new list.
                    if (TextUtils.isEmpty(cursor)) {
                        courierAdapter.clear();
                        courierAdapter.notifyDataSetChanged();
                    }
                    List<CourierModel> rows = courierListModel.getDeliverys();
                    // An empty page adds nothing and leaves nextCursor unchanged.
                    if (rows.size() > 0) {
                        nextCursor = courierListModel.getNext_cursor();
                        courierAdapter.addAll(rows);
                        courierAdapter.notifyDataSetChanged();
                    }

                    // Example: a first page of 20 rows enables load-more. A later page of 0 rows
                    // disables it, so reaching the end stops further requests.
                    mListView.setLoadMoreEnabled(!courierAdapter.isEmpty() && !rows.isEmpty());
                }
                mPtrFrameLayout.refreshComplete();
                mListView.stopLoadMore();
            }
        });
    }

    @Override
    protected void onNetworkReload() {
        // Retrying from the base class's network error handling restarts the list from the first
        // page.
        reloadCouriers();
    }

    private void reloadCouriers() {
        nextCursor = "";
        loadCouriers(nextCursor);
    }

    @Override
    public void onCall(String phone) {
        // Stored before the dialog so onCallPhonePermissionGranted dials this number.
        this.phone = phone;
        new CustomDialog.Builder(activity)
                .setCancelable(true)
                .setMessage(phone)
                .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialing happens only after the permission check, through
                        // onCallPhonePermissionGranted.
                        checkCallPhonePermission();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

}
