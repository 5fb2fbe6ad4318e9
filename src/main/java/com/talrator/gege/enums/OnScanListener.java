/*
 * Callback with no arguments, run when the scan action is tapped.
 */
package com.talrator.gege.enums;

/**
 * 扫码点击回调
 */
public interface OnScanListener {

    void onScan();
}
