/*
 * Stand-in for BestPay's Plugin: the SDK's shared state. mContext is the application context of
 * the last payment started (null before any).
 */
package com.bestpay.plugin;

import android.content.Context;

public class Plugin {

    public static Context mContext;
}
