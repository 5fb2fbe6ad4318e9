/*
 * Connects TradingPayActivity's views after its layout is inflated. bind looks up the pay type
 * list, the pay button and the cost text by id and casts each into the target's fields. Taps on
 * the pay and cancel buttons go through debouncing listeners to target.onClick, and unbind nulls
 * the three fields again.
 */
package com.talrator.gege.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class TradingPayActivity$$ViewBinder<T extends TradingPayActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder,final T target, Object source) {
        target.mPayTypeList = finder.castView(finder.findRequiredView(source, R.id.payTypeList, "field 'mPayTypeList'"), R.id.payTypeList, "field 'mPayTypeList'");
        View view;
        // The description names both the field and the click method, so an error for a missing
        // view points at both uses.
        view = finder.findRequiredView(source, R.id.payOrderText, "field 'mPayOrderText' and method 'onClick'");
        target.mPayOrderText = finder.castView(view, R.id.payOrderText, "field 'mPayOrderText'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTxtCost = finder.castView(finder.findRequiredView(source, R.id.txt_cost, "field 'mTxtCost'"), R.id.txt_cost, "field 'mTxtCost'");
        // The cancel button has no field in the target and is only given a click listener.
        view = finder.findRequiredView(source, R.id.cancelOrderText, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mPayTypeList = null;
        target.mPayOrderText = null;
        target.mTxtCost = null;
    }
}
