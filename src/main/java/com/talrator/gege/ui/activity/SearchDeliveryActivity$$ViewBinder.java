/*
 * Binds SearchDeliveryActivity's number input, carrier label and search button by id. Clicks on
 * the search button and on the carrier row go to its onClick through debouncing listeners.
 * findRequiredView fails on any missing id. unbind clears the three fields but leaves the click
 * listeners on the views.
 */
package com.talrator.gege.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class SearchDeliveryActivity$$ViewBinder<T extends SearchDeliveryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.et_inputDelivery, "field 'et_deliveryNumber'");
        target.et_deliveryNumber = finder.castView(view, R.id.et_inputDelivery, "field 'et_deliveryNumber'");
        view = finder.findRequiredView(source, R.id.tv_chooseDeliveryCompany, "field 'tvChooseDeliveryCompany'");
        target.tvChooseDeliveryCompany = finder.castView(view, R.id.tv_chooseDeliveryCompany, "field 'tvChooseDeliveryCompany'");
        // The search button is both a field and a click target, so this one lookup serves the cast
        // and the listener.
        view = finder.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onClick'");
        target.btnSearch = finder.castView(view, R.id.btn_search, "field 'btnSearch'");
        // Repeat clicks in quick succession are filtered before onClick is reached.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_chooseDeliveryCompany, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.et_deliveryNumber = null;
        target.tvChooseDeliveryCompany = null;
        target.btnSearch = null;
    }
}
