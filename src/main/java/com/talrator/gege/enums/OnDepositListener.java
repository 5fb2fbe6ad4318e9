/*
 * Callback with no arguments, run when the send-parcel action is tapped.
 */
package com.talrator.gege.enums;

/**
 * 寄件点击回调
 */
public interface OnDepositListener {

    void onDeposit();
}
