package com.talrator.gege.util.bluetooth;

/**
 * 蓝牙操作事件，经 EventBus 发给门锁界面
 * <p>
 * type: 1 device found / scan state, 2 connection, 3 error, 4 data. code: 0 success, otherwise the
 * operator's status (for example 100 scan finished, 102 timeout, 103 failed, 999 transfer error).
 * data: the device, socket, service or received text, or null.
 */
public class BLEvent {

    private int type;
    private int code;
    private Object data;

    public BLEvent(int type, int code, Object data) {
        this.type = type;
        this.code = code;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
