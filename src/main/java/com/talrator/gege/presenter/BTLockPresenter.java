/*
 * Opens a delivery box's Bluetooth lock. open shows a progress dialog, records the start time and
 * asks the server for the lock data for the box's order. fetchBTInfo then hands the device address
 * and a parameter map to BTHelper along with a Handler. BTLockHandler receives the result code as
 * msg.what, reports the elapsed time and code through BTLockRecorder, dismisses the progress
 * dialog, and shows a toast or a retry dialog whose retry calls open again with the stored box.
 */
package com.talrator.gege.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.BTInfoModel;
import com.talrator.gege.network.model.rsp.DeliveryBoxModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IBTLockView;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.ui.widget.ProgressDialog;
import com.talrator.gege.util.BTLockRecorder;
import com.talrator.mgbtlibrary.BTHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 蓝牙锁操作中间层
 */
public class BTLockPresenter extends BasePresenter<IBTLockView> {
    private static final String logTag = "BTLockPresenter";

    private Context context;
    /**
     * Created once per presenter and passed to BTHelper on every attempt, so results come back to
     * this presenter.
     */
    private BTLockHandler handler;
    private ProgressDialog progressDialog;
    /**
     * Set by open and read later by the retry dialog and recordOpen, so it holds the box of the
     * latest attempt.
     */
    private DeliveryBoxModel deliveryBox;

    /*最近一次尝试开门的起始时间*/
    private static long lastOpenTime;


    public BTLockPresenter(Context context) {
        this.context = context;
        handler = new BTLockHandler(this);
    }


    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void showRetryDialog() {
        new CustomDialog.Builder(context).setCancelable(true).setMessage(R.string.bt_fail_dialog).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                open(deliveryBox);
            }
        }).create().show();
    }

    /**
     * The dialog is created on first use and reused by later attempts.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setHintResId(R.string.opening_bt_lock);
        }
        progressDialog.show();
    }

    public void open(DeliveryBoxModel deliveryBox) {
        this.deliveryBox = deliveryBox;
        showProgress();
        lastOpenTime = System.currentTimeMillis();
        fetchBTInfo(deliveryBox.getOrder_id());
    }


    private void fetchBTInfo(final String orderId) {
        NetClient.getBluetoothOpenBox(context, orderId, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // A detached presenter drops the response without dismissing the progress dialog.
                if (isDetached()) {
                    return;
                }
                BTInfoModel btInfoModel = response.parse(BTInfoModel.class);
                if (btInfoModel == null) {
                    MGToastUtil.show("获取蓝牙信息失败");
                    dismissProgress();
                    return;
                }
                if (btInfoModel.getStatus() == 0) {
                    BTInfoModel.DataEntity data = btInfoModel.getData();
                    long expired = data.getExpried_time();
                    String macAddress = data.getMac_addr();
                    String plainPassword = data.getPassword();
                    String encryptPassword = data.getSign();
                    String boxId = data.getPickup_id();
                    Log.e(logTag, "try to open door");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("pickup_type", 1);
                    params.put("user_type", 2);
                    params.put("pickup_id", boxId);
                    params.put("password", plainPassword);
                    params.put("expire_time", expired);
                    params.put("mobile", "");
                    params.put("key", encryptPassword);
                    // On this path the progress dialog stays up until BTLockHandler receives a
                    // result.
                    BTHelper.getInstance().init(context).sendToDevice(macAddress, params, handler);
                } else {
                    dismissProgress();
                    MGToastUtil.show(btInfoModel.getMsg());
                }
                MGLogUtil.debug(logTag, "getBTInfo:///status " + btInfoModel.getStatus());

            }
        });
    }

    /**
     * 上报开门结果
     */
    private void recordOpen(long openTime, int openStatus) {
        // openTime receives the elapsed milliseconds since lastOpenTime, as computed by the
        // handler.
        BTLockRecorder btRecorder = new BTLockRecorder();
        btRecorder.setOpenTime(openTime).setOpenResult(openStatus).setTerminalCode(deliveryBox.getTerminal_code()).setOrderId(deliveryBox.getOrder_id()).report(context);
    }

    private static final class BTLockHandler extends Handler {
        /**
         * Weak reference, so a pending message does not keep the presenter alive; a collected or
         * detached presenter makes the handler ignore the message.
         */
        private WeakReference<BTLockPresenter> presenterRef;

        public BTLockHandler(BTLockPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            BTLockPresenter presenter = presenterRef.get();
            if (presenter == null || presenter.isDetached()) {
                return;
            }
            Log.e(logTag, "handler recv action " + msg.what);

            // Every result code is reported and the dialog dismissed before the switch picks what
            // to show.
            presenter.recordOpen(System.currentTimeMillis() - lastOpenTime, msg.what);
            presenter.dismissProgress();
            // 0, 202 and 302 show toasts, 5 and 200 show nothing, and any other code offers a
            // retry.
            switch (msg.what) {
                case 0:
                    MGToastUtil.show("开门成功");
                    Log.e(logTag, "open door success: time = " + (System.currentTimeMillis() - lastOpenTime));
                    break;
                case 5:
                case 200:
                    break;
                case 202:
                    MGToastUtil.show("连接失败");
                    break;
                case 302:
                    MGToastUtil.show("操作超时");
                    break;
                default:
                    presenter.showRetryDialog();
                    break;
            }
        }
    }

}
