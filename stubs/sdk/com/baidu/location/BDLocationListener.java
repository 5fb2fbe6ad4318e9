/*
 * Stand-in for the Baidu location SDK's BDLocationListener: the callback that LocationClient
 * calls on the main thread with each position result, failed ones included.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
