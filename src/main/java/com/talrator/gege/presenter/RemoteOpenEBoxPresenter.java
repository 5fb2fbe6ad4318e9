/*
 * Drives the remote opening of a box for an order. A request carrying the order id, the location
 * and two 0/1 flags goes to NetClient.postTerminalBoxOpen. The parsed status is then mapped either
 * to one of several view callbacks or to the timeout payment screen. The view is held through
 * BasePresenter and can be gone before the response returns, so the response handler checks for
 * that before touching it. The stored Context is used only to send the request and to launch the
 * payment activity.
 */
package com.talrator.gege.presenter;

import android.content.Context;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.activity.TimeoutPayActivivy;
import com.talrator.gege.ui.view.IRemoteOpenEBoxView;
import com.talrator.gege.util.FunctionUtils;

/**
 * 小区内的远程开柜
 */
public class RemoteOpenEBoxPresenter extends BasePresenter<IRemoteOpenEBoxView> {

    private static final String logTag = "RemoteOpenEBoxPresenter:+";

    /**
     * Kept for the presenter's lifetime and used both for the network call and for starting
     * TimeoutPayActivivy.
     */
    private Context context;

    public RemoteOpenEBoxPresenter(Context context) {
        this.context = context;
    }

    private void simulateOpenResult() {
        FunctionUtils.runDelayed(2000, new Runnable() {
            @Override
            public void run() {

                getView().hideRemoteOpening();

                int result = (int) (System.currentTimeMillis() % 4);

                int resultCode = 0;
                String resultMsg = null;

                switch (result) {
                    case 0:
                        break;
                    case 1:
                        resultMsg = "服务端返回的错误消息";
                        resultCode = 201;
                        break;
                    case 2:
                        resultMsg = "距离不合法文案";
                        resultCode = 310;
                        break;
                    case 3:
                        resultMsg = "小区有多个柜子文案";
                        resultCode = 311;
                        break;
                }
                handleOpenResult(resultCode, resultMsg, resultCode + "");
            }
        }, true);
    }


    /**
     * 远程开柜
     *
     * @param orderId    订单id
     * @param lat        当前纬度
     * @param lng        当前经度
     * @param forceOpen  是否强制打开
     */
    public void openEBox(String orderId, double lat, double lng, boolean forceOpen) {
        // Always sends is_again as 0; openEBoxRemote must be called directly to send it as 1.
        openEBoxRemote(orderId, lat, lng, forceOpen, false);
    }

    /**
     * forceOpen is sent as is_force and again as is_again, both as 1 or 0. The progress view is
     * shown before the request and hidden on every response path unless the view is already gone.
     */
    public void openEBoxRemote(final String orderId, final double lat, final double lng, final boolean forceOpen, boolean again) {
        MGRequestParams params = new MGRequestParams();
        params.put("order_id", orderId);
        params.put("longitude", lng);
        params.put("latitude", lat);
        params.put("is_force", forceOpen ? 1 : 0);
        params.put("is_again", again ? 1 : 0);
        getView().showRemoteOpening();
        NetClient.postTerminalBoxOpen(context, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // Skips all UI work when the view is gone, whether detached or its soft reference
                // cleared, so a response arriving after the screen closed does nothing.
                if (isDetached()) {
                    return;
                }
                getView().hideRemoteOpening();
                // A null parse result is treated as a transport failure: the raw error is only
                // logged, and the user sees a fixed timeout message instead of any server text.
                BaseRsp rsp = response.parse(BaseRsp.class);
                if (rsp == null) {
                    MGLogUtil.log(logTag, "ErrorMessage>>>>>>>" + response.getErrorMessage());
                    getView().showRemoteStatus(false, "请求超时");
                    return;
                }

                // The order id passed on is used only when the status is 312, to open the timeout
                // payment page for this order.
                handleOpenResult(rsp.getStatus(), rsp.getMsg(), orderId);
                MGLogUtil.log(logTag, "openEBoxRemote>>>>>>" + response.getBody());
            }
        });
    }

    /**
     * Maps a server status to the UI. 200 or 201 show the server message as a failed status, 312
     * opens timeout payment, and 310 or 311 go to showRemoteResult with the message. Any other
     * status shows success only when it is 0, with no message. Example: status 0 gives
     * showRemoteStatus(true, null), and status 500 gives showRemoteStatus(false, null).
     */
    private void handleOpenResult(int status, String msg, String orderId) {
        if (status == 201 || status == 200) {
            getView().showRemoteStatus(false, msg);
            return;
        }
        if (status == 312) { //跳转到超时支付页面
            getView().hideRemoteOpening();
            TimeoutPayActivivy.start(context, orderId);
            return;
        }

        if (status == 310 || status == 311) {
            // 310是距离不合法，311是小区有多个柜子
            getView().showRemoteResult(status, msg, false);
        } else {
            getView().showRemoteStatus(status == 0, null);
        }
    }

}
