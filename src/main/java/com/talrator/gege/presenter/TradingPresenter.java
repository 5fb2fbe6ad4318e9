/*
 * Presenter for an ITradingView that only stores the Fragment it was built with and adds no
 * behaviour of its own.
 */
package com.talrator.gege.presenter;

import android.support.v4.app.Fragment;

import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.ITradingView;

public class TradingPresenter extends BasePresenter<ITradingView> {

    private static final String logTag = "TradingPresenter";

    private Fragment fragment;

    public TradingPresenter(Fragment fragment) {
        this.fragment = fragment;
    }
}
