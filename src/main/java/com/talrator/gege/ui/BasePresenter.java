/*
 * Holds its view through a SoftReference and offers empty lifecycle and network hooks for
 * subclasses to override.
 */
package com.talrator.gege.ui;

import android.content.Intent;

import com.android.mglibrary.util.MGDeviceInfoUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;

import java.lang.ref.SoftReference;

/**
 * 一个与View相关的MVP的P
 */
public class BasePresenter<V extends IBaseView> {

    /**
     * A soft reference can be cleared by the garbage collector while the view is still attached,
     * so getView may return null at any time and callers check isDetached first.
     */
    private SoftReference<V> viewRef;

    public void onStart(){

    }

    public void onNetworkConnected() {

    }

    public void onNetworkDisconnected() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onVisibilityChanged(boolean visibleToUser) {

    }

    public void attachView (V view) {
        viewRef = new SoftReference<>(view);
    }

    public V getView() {
        return (viewRef != null) ? viewRef.get() : null;
    }

    public boolean isNetworkConnected() {
        return MGDeviceInfoUtil.isNetworkAvailable(AppApplication.getContext());
    }

    /**
     * True both after detachView and when the soft reference has been cleared.
     */
    public boolean isDetached() {
        return getView() == null;
    }

    public void showNotConnectedToast() {
        MGToastUtil.show(R.string.connected_first);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
        }
        // With the field nulled, getView returns null until the next attachView creates a fresh
        // reference.
        viewRef = null;
    }

}
