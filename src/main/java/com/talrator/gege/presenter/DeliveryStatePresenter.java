/*
 * Loads a delivery order and its logistics, asks the server to renew a timed-out order, and opens
 * a delivery box remotely once the device location is known. Each request goes through NetClient
 * with the activity as context, and the response callback parses the body and passes the outcome
 * to the attached IDeliveryStateView. Box opening is handed to a RemoteOpenEBoxPresenter built in
 * the constructor. attachView and detachView forward to it, so both presenters always share the
 * same view. A view should be attached before any request's response arrives, since the callbacks
 * report to it.
 */
package com.talrator.gege.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.BeanDeliveryDetailModel;
import com.talrator.gege.network.model.rsp.DeliveryBoxModel;
import com.talrator.gege.network.model.rsp.LogisticsModel;
import com.talrator.gege.network.model.rsp.RenewalOrderModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IDeliveryStateView;
import com.talrator.gege.ui.widget.RemoteOpenDialog;
import com.talrator.gege.util.LocateHelper;
import com.talrator.gege.util.LogWrapper;

import java.util.List;

public class DeliveryStatePresenter extends BasePresenter<IDeliveryStateView> {

    private static final String TAG = "DeliveryStatePresenter";
    /**
     * Created in the constructor and never replaced; it receives the same view through attachView
     * and detachView.
     */
    private RemoteOpenEBoxPresenter remoteOpenPresenter;
    /**
     * The activity given to the constructor, used as the request context, the dialog owner and the
     * location context.
     */
    private Context context;


    public DeliveryStatePresenter(Activity activity) {
        this.context = activity;
        remoteOpenPresenter = new RemoteOpenEBoxPresenter(activity);
    }

    /**
     * The response is reported through showDeliveryDetail or showOrderNotFound.
     */
    public void loadDeliveryOrder(String orderId) {
        NetClient.getDelivery(context, orderId, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // This callback guards on a null view rather than isDetached, then drops a
                // response it cannot parse without telling the view.
                if (getView() == null) {
                    return;
                }
                BeanDeliveryDetailModel model = response.parse(BeanDeliveryDetailModel.class);
                if (model == null) {
                    return;
                }
                // Only status 0 shows the order and its logistics. Any other status is reported
                // as order not found.
                if (model.getStatus() == 0) {
                    DeliveryBoxModel order = model.getData().getOrder();
                    List<LogisticsModel> logistics = model.getData().getLogistics();
                    getView().showDeliveryDetail(order, logistics);
                } else {
                    getView().showOrderNotFound();
                }
                // The raw body is logged only when parsing succeeded, because both earlier returns
                // skip this line.
                MGLogUtil.debug(TAG, "getDeliveryOrder:///" + response.getBody());
            }
        });
    }

    /**
     * Shows a locating dialog and starts a location lookup; when a location arrives, the dialog is
     * dismissed and openEBox is called with the order id, the latitude, the longitude and
     * forceRemote. In this code the dialog is dismissed only in that callback.
     */
    public void openBoxWithLocation(final DeliveryBoxModel model, final boolean forceRemote) {
        final Dialog dialog = RemoteOpenDialog.showLocatingDialog(context);
        new LocateHelper(context, new LocateHelper.OnReceiveLocationInfoListener() {
            @Override
            public void onLocationReceived(String city, double latitude, double longitude) {
                dialog.dismiss();
                remoteOpenPresenter.openEBox(model.getOrder_id(), latitude, longitude, forceRemote);
            }
        }).startLocation();
    }

    public void loadRenewalOrder(String orderId) {

        NetClient.postTimeoutRenewal(context, orderId, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                try {
                    // The body is logged before parsing, inside the try, so it is recorded even
                    // when parsing fails.
                    LogWrapper.log(response.getBody());
                    RenewalOrderModel model = response.parse(RenewalOrderModel.class);
                    // A null parse, a nonzero status, missing data or an exception all fall back
                    // to showRenewalFailed, so a failure tip is shown instead of a result.
                    if (model == null || model.getStatus() != 0 || model.data == null) {
                        getView().showRenewalFailed();
                        return;
                    }
                    // is_free is mapped to a boolean: 1 gives true and any other value, for
                    // example 0, gives false.
                    getView().showRenewalResult(model.data.is_free == 1, model.data.order_id, model.data.fee);
                } catch (Exception e) {
                    getView().showRenewalFailed();
                }
            }
        });
    }

    @Override
    public void attachView(IDeliveryStateView view) {
        super.attachView(view);
        // The child presenter is attached right after this one, so its responses reach the same
        // view.
        remoteOpenPresenter.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
        remoteOpenPresenter.detachView();
    }
}
