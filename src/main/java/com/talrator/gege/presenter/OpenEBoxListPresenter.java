/*
 * Opens parcel boxes at a terminal identified by a QR code. reloadOrders fetches orders for the
 * stored qrCode, keeps the access token, filters the orders to those at the scanned terminal, and
 * shows them with the terminal address. If the first successful load finds exactly one match,
 * opening starts automatically; later opens go through startOpen. The remote model reports
 * progress through showProgressbar and dismissProgressbar and the outcome through
 * onOpenEboxFinish. That callback fills in the result model built by startOpen and counts down
 * remainingCount.
 */
package com.talrator.gege.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.model.IOpenEboxRemoteModel;
import com.talrator.gege.model.impl.OpenEboxRemoteModel;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.EBoxOrderBean;
import com.talrator.gege.network.model.rsp.OpenEboxResultModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IOpenEBoxListView;

import java.util.ArrayList;
import java.util.List;

public class OpenEBoxListPresenter extends BasePresenter<IOpenEBoxListView> implements
        IOpenEboxRemoteModel.OnOpenEboxListener {

    private static final String logTag =  "OpenEBoxListPresenter";
    private Context context;
    private String qrCode;
    private String accessToken;
    /**
     * Matching orders not yet opened. It is reset on each load and lowered by one on each
     * successful open.
     */
    private int remainingCount;

    private List<EBoxOrderBean.DataEntity.OrdersEntity> matchingOrders = new ArrayList<>();
    /**
     * True until the first status 0 load finishes, so only that load can open a box on its own.
     */
    private boolean autoOpenEnabled = true;
    /**
     * Built by startOpen, so onOpenEboxFinish relies on startOpen having run first.
     */
    private OpenEboxResultModel resultModel;
    private final IOpenEboxRemoteModel remoteModel;

    public OpenEBoxListPresenter(Context context) {
        this.context = context;
        remoteModel = new OpenEboxRemoteModel(context, this);
    }

    private void loadOrdersByQrCode() {
        NetClient.getQrCodeBoxOpen(context, qrCode, new MGResponseListener() {
                    @Override
                    public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                        if (isDetached()) {
                            return;
                        }
                        EBoxOrderBean eBoxOrderBean = response.parse(EBoxOrderBean.class);
                        if (eBoxOrderBean == null) {
                            return;
                        }
                        int status = eBoxOrderBean.getStatus();
                        if (status == 0) {
                            // The token is stored before showMatchingOrders, because an automatic
                            // open there uses it.
                            accessToken = eBoxOrderBean.getData().getAccess_token();
                            String termialCode = eBoxOrderBean.getData().getTerminal().getCode();
                            showMatchingOrders(termialCode, eBoxOrderBean.getData().getOrders());
                            // The address joins the terminal's address and its village address
                            // with no separator.
                            String address = eBoxOrderBean.getData().getTerminal().getAddr()
                                    + eBoxOrderBean.getData().getTerminal().getTerminal_village_addr();
                            getView().showTerminalAddress(!TextUtils.isEmpty(address), address);
                            autoOpenEnabled = false;
                        }
                        MGLogUtil.debug(logTag, "getEBoxOrderByQrCode >>>>>>" + status);
                    }
                });
    }

    @Override
    public void dismissProgressbar() {
        getView().hideOpening();
    }

    public void reloadOrders() {
        loadOrdersByQrCode();

    }

    @Override
    public void onOpenEboxFinish(boolean isSuccessful) {
        resultModel.setOpened(isSuccessful);
        // Three matching orders and a successful open leave 2 in both remainingCount and the
        // result. A failure keeps 3.
        resultModel.setLeftCount(isSuccessful ? --remainingCount : remainingCount);
        getView().showOpenResult(resultModel);
    }

    @Override
    public void showProgressbar() {
        getView().showOpening();
    }

    /**
     * Must be called before reloadOrders, which sends this code.
     */
    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * No orders at all shows the no-orders state. Orders that match none of this terminal show
     * only the total count across all terminals. Otherwise the matches are listed and
     * remainingCount is set to their number.
     */
    private void showMatchingOrders(String terminalCode, List<EBoxOrderBean.DataEntity.OrdersEntity> orders) {
        getView().hideRefresh();
        if (orders.isEmpty()) {
            getView().showNoOrders();
            return;
        }
        this.matchingOrders.clear();
        for (EBoxOrderBean.DataEntity.OrdersEntity model : orders) {
            if (model.getTerminal_code().equals(terminalCode)) {//根据当前终端，过滤其他终端
                this.matchingOrders.add(model);
            }
        }
        if (this.matchingOrders.isEmpty()) {
            getView().showOrderCount(orders.size());
            return;
        }

        remainingCount = this.matchingOrders.size();
        getView().showOrders(this.matchingOrders);

        if (autoOpenEnabled && this.matchingOrders.size() == 1) {
            startOpen(this.matchingOrders.get(0));
        }
    }

    /**
     * Captures the password, token, order id and a box name joined from rack and box names before
     * the open begins, so onOpenEboxFinish can report them.
     */
    public void startOpen(EBoxOrderBean.DataEntity.OrdersEntity model) {
        resultModel = new OpenEboxResultModel();
        resultModel.setPassword(model.getPassword());
        resultModel.setAccessToken(accessToken);
        resultModel.setBoxName(model.getRack_name() + model.getBox_name());
        resultModel.setOrderId(model.getOrder_id());

        remoteModel.beginOpen(accessToken, model.getOrder_id());
    }

}
