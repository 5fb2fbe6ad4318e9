/*
 * Lists the user's deliveries in two separately paged lists, unpicked and picked, and opens a
 * delivery box remotely. Each list keeps its own cursor. A non-append load resets it to empty, and
 * a status 0 page with entries moves it to next_cursor. Opening a box first gets a location
 * through LocateHelper while a locating dialog is shown. It then passes the order id and
 * coordinates to an inner RemoteOpenEBoxPresenter, which attachView and detachView bind to this
 * presenter's view.
 */
package com.talrator.gege.presenter;

import android.app.Dialog;
import android.content.Context;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.BeanUserDeliveryListModel;
import com.talrator.gege.network.model.rsp.DeliveryBoxListModel;
import com.talrator.gege.network.model.rsp.DeliveryBoxModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IMyDeliveryView;
import com.talrator.gege.ui.widget.RemoteOpenDialog;
import com.talrator.gege.util.LocateHelper;

import java.util.List;

public class MyDeliveryPresenter extends BasePresenter<IMyDeliveryView> {

    private Context context;
    private static final String logTag = "MyDeliveryPresenter";

    /**
     * Cursor for the next page of each list. Empty asks for the first page.
     */
    private String unpickedCursor = "";
    private String pickedCursor = "";

    private final RemoteOpenEBoxPresenter openEBoxPresenter;

    public MyDeliveryPresenter(Context context) {
        this.context = context;
        openEBoxPresenter = new RemoteOpenEBoxPresenter(context);
    }

    /**
     * append=false restarts from the first page and lets the view replace its list. append=true
     * continues from the stored cursor.
     */
    public void loadUnpickedDeliveries(boolean append) {
        if (!append) {
            unpickedCursor = "";
        }
        requestUnpickedDeliveries(unpickedCursor, append);
    }

    public void loadPickedDeliveries(boolean append) {
        if (!append) {
            pickedCursor = "";
        }
        requestPickedDeliveries(pickedCursor, append);
    }

    private void requestUnpickedDeliveries(final String cursor, final boolean append) {
        NetClient.getPendingDeliveries(context, cursor, new MGResponseListener() {
                @Override
                public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                    if (isDetached()) {
                        return;
                    }
                    BeanUserDeliveryListModel beanUserDeliveryListModel = response.parse(BeanUserDeliveryListModel.class);
                    // A failed parse is logged and the view is not called.
                    if (beanUserDeliveryListModel == null) {
                        MGLogUtil.error(logTag, "requestForUnpickedDeliveries" + response.getErrorMessage());
                        return;
                    }
                    if (beanUserDeliveryListModel.getStatus() == 0) {
                        DeliveryBoxListModel deliveryBoxListModel = beanUserDeliveryListModel.getData();
                        List<DeliveryBoxModel> deliverys = deliveryBoxListModel.getDeliverys();
                        // The cursor moves only when the page has entries. After an empty page,
                        // another append asks for the same cursor again. The empty list is still
                        // passed to the view.
                        if (deliverys.size() > 0) {
                            unpickedCursor = deliveryBoxListModel.getNext_cursor();
                        }
                        getView().showUnpickedDeliveries(deliverys, append);
                    }
                    MGLogUtil.debug(logTag, "requestForUnpickedDeliveries" + response.getBody());
                }
            });
    }

    /**
     * The inner presenter gets the same view, so its open results reach this screen. Detaching
     * both together stops either from calling a detached view.
     */
    @Override
    public void attachView(IMyDeliveryView view) {
        super.attachView(view);
        openEBoxPresenter.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
        openEBoxPresenter.detachView();
    }

    /**
     * The locating dialog is dismissed only when a location arrives. forceOpen is passed through
     * unchanged with the order id and coordinates.
     */
    public void openDeliveryBox(final DeliveryBoxModel deliveryBox, final boolean forceOpen) {
        final Dialog dialog = RemoteOpenDialog.showLocatingDialog(context);
        new LocateHelper(
                context, new LocateHelper.OnReceiveLocationInfoListener() {
            @Override
            public void onLocationReceived(String location, double latitude, double longitude) {
                dialog.dismiss();
                openEBoxPresenter.openEBox(deliveryBox.getOrder_id(),
                        latitude, longitude, forceOpen);
            }
        }).startLocation();
    }

    /**
     * Public, and uses the cursor it is given, so it never resets pickedCursor itself. A non-empty
     * reply still advances it.
     */
    public void requestPickedDeliveries(final String cursor, final boolean append) {
        NetClient.getTakenDeliveries(context, cursor, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                BeanUserDeliveryListModel beanUserDeliveryListModel = response.parse(BeanUserDeliveryListModel.class);
                if (beanUserDeliveryListModel == null) {
                    MGLogUtil.error(logTag, "requestForPickedDeliveries"
                            + response.getErrorMessage());
                    return;
                }
                if (beanUserDeliveryListModel.getStatus() == 0) {
                    DeliveryBoxListModel deliveryBoxListModel = beanUserDeliveryListModel.getData();
                    List<DeliveryBoxModel> deliverys = deliveryBoxListModel.getDeliverys();
                    if (deliverys.size() > 0) {
                        pickedCursor = deliveryBoxListModel.getNext_cursor();
                    }
                    // Picked pages go to showPickedDeliveries, while unpicked pages go to
                    // showUnpickedDeliveries.
                    getView().showPickedDeliveries(deliverys, append);
                }
                MGLogUtil.debug(logTag, "requestForPickedDeliveries" + response.getBody());

            }

        });
    }

}
