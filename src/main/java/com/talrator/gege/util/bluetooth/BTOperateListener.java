package com.talrator.gege.util.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙操作接口：经典蓝牙 BLOperator 与低功耗蓝牙 BLEOperator 各自实现，由 BTHelper 选用
 */
public interface BTOperateListener {

    /**
     * 获取蓝牙适配器
     *
     * @return 设备支持蓝牙时为 true
     */
    boolean initAdapter();

    boolean isBluetoothEnabled();

    /**
     * 请求打开蓝牙
     */
    void openBluetooth();

    /**
     * 关闭蓝牙
     */
    void closeBluetooth();

    void startScan();

    void stopScan();

    /**
     * 连接设备
     *
     * @param pin 配对码或地址，依实现而定
     */
    void connect(BluetoothDevice device, String pin);

    void disconnect();

    /**
     * 发送数据
     *
     * @param target 连接对象（socket 或 service）
     * @return 已开始发送时为 true
     */
    boolean sendData(Object target, byte[] data, int length);

    /**
     * 释放资源
     */
    void close();
}
