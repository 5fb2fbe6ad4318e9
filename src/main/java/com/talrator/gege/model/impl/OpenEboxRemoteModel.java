/*
 * Sends an open request for an order and reports the outcome through the listener passed to the
 * constructor. beginOpen shows the progress bar, builds order_id and access_token params and hands
 * them to NetClient.openEbox; the response callback then dismisses the bar and maps the parsed
 * status to success, failure or a jump to the payment screen.
 */
package com.talrator.gege.model.impl;

import android.content.Context;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.model.IOpenEboxRemoteModel;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.ui.activity.TimeoutPayActivivy;

public class OpenEboxRemoteModel implements IOpenEboxRemoteModel {
    private static final String TAG = "OpenEboxRemoteModel";
    /**
     * One listener serves every call, so overlapping beginOpen calls all report to the same
     * receiver.
     */
    private OnOpenEboxListener mOnOpenEboxListener;
    private Context mContext;

    public OpenEboxRemoteModel(Context context, OnOpenEboxListener onOpenEboxListener) {
        this.mContext = context;
        this.mOnOpenEboxListener = onOpenEboxListener;
    }

    @Override
    public void beginOpen(String access_token, final String orderId) {
        mOnOpenEboxListener.showProgressbar();
        MGRequestParams params = new MGRequestParams();
        params.put("order_id", orderId);
        params.put("access_token", access_token);
        NetClient.openEbox(mContext, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // A detached listener returns early, so the progress bar shown at the start is not
                // dismissed through it and no result is delivered.
                if (mOnOpenEboxListener.isDetached()) {
                    return;
                }
                mOnOpenEboxListener.dismissProgressbar();

                // A null parse means no usable body; the library's error message is logged and the
                // listener gets false.
                BaseRsp baseRsp = response.parse(BaseRsp.class);
                if (baseRsp == null) {
                    MGLogUtil.log(TAG, "ErrorMessage>>>>>>>" + response.getErrorMessage());
                    mOnOpenEboxListener.onOpenEboxFinish(false);
                    return;
                }
                // 312: the order has to be paid first
                if (baseRsp.getStatus() == 312) {
                    // Status 312 opens the payment screen with the captured orderId and returns
                    // without onOpenEboxFinish, so the listener receives no result for this call.
                    TimeoutPayActivivy.start(mContext, orderId);
                    return;
                }
                baseRsp.getStatus();
                // Only status 0 counts as success; any other code, such as 1, yields
                // onOpenEboxFinish(false).
                mOnOpenEboxListener.onOpenEboxFinish(baseRsp.getStatus() == 0);

            }
        });
    }
}
