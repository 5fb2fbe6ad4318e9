/*
 * Gathers the outcome of one Bluetooth cabinet-open attempt through chained setters, then sends it
 * with report. The setters only store values and return the same instance, so they can be called
 * in any order. report reads whatever is set at that moment, which leaves unset numbers at 0 and
 * unset strings null. It adds the phone type and OS version from the device, posts through
 * NetClient and writes the reply body to the debug log.
 */
package com.talrator.gege.util;

import android.content.Context;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGDeviceInfoUtil;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.network.NetClient;

/**
 * 蓝牙开柜结果上报
 * <p>
 * Collects one cabinet Bluetooth open attempt and posts it to
 * /v1/delivery/terminal/box/open/bluetooth?order_id=... as a JSON body.
 */
public class BTLockRecorder {

    private static final String TAG = "BTLockRecorder";

    /**
     * Milliseconds from the start of the attempt to the result.
     */
    private long openTime;
    /**
     * The result code the Bluetooth library reported; 0 is success.
     */
    private int openResult;
    private String terminalCode;
    private String orderId;

    public BTLockRecorder setOpenTime(long openTime) {
        this.openTime = openTime;
        return this;
    }

    public BTLockRecorder setOpenResult(int openResult) {
        this.openResult = openResult;
        return this;
    }

    public BTLockRecorder setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
        return this;
    }

    public BTLockRecorder setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    /**
     * 上报开柜结果，回复只记入日志
     */
    public void report(Context context) {
        MGRequestParams params = new MGRequestParams();
        // The keys are the server's field names: the library's result code goes out as status and
        // the elapsed milliseconds as spend_time.
        params.put("status", openResult);
        params.put("spend_time", openTime);
        params.put("terminal_code", terminalCode);
        params.put("phone_type", MGDeviceInfoUtil.getPhoneType(context));
        params.put("os", "android");
        params.put("os_version", MGDeviceInfoUtil.getOsVersion(context));

        NetClient.postBluetoothOpenBox(context, orderId, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (response == null) {
                    return;
                }
                // A null response is dropped above; the reply body is only logged, and nothing is
                // retried or passed back to the caller.
                MGLogUtil.debug(TAG, "report bluetooth open://" + response.getBody());
            }
        });
    }
}
