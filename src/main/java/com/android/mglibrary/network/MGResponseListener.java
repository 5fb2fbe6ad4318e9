package com.android.mglibrary.network;

/**
 * Receives the outcome of an MGNetworkRequest on the main thread. Errors arrive here too, as a
 * response whose body is null (see MGNetworkResponse.getErrorMessage()); an empty reply arrives
 * as a null response.
 */
public interface MGResponseListener {

    void onResponse(MGNetworkRequest request, MGNetworkResponse response);
}
