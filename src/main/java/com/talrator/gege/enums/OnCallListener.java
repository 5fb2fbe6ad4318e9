/*
 * Callback that hands the implementer the phone number to dial.
 */
package com.talrator.gege.enums;

/**
 * 拨打电话回调
 */
public interface OnCallListener {

    void onCall(String phone);
}
