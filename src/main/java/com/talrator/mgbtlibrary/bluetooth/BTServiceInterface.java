/*
 * Contract for a Bluetooth device service: adapter checks and control, init with a Context, one
 * send call that reports progress through a Handler, and close.
 */
package com.talrator.mgbtlibrary.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.Map;

public interface BTServiceInterface {
    // 是否打开
    boolean isEnabled();

    // 请求打开蓝牙
    void requestEnable(Activity activity);

    // 关闭蓝牙
    void disable();

    // 初始化
    public BTServiceInterface init(Context cxt);

    // 发送数据
    void sendToDevice(String address, Map<String, Object> params, Handler inHandler);

    // 关闭句柄
    void close();
}
