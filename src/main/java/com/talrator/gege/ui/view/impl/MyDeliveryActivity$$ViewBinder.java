/*
 * Connects the delivery screen's fields to views in its layout and wires one click. bind looks up
 * each required view by id in source, casts it to the field's declared type and assigns it to the
 * target, then hangs a debouncing click listener on the customer-service icon that calls
 * onCustomerServiceClick. unbind sets each of those fields back to null.
 */
package com.talrator.gege.ui.view.impl;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;
import com.talrator.gege.ui.widget.LoadMoreXListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MyDeliveryActivity$$ViewBinder<T extends MyDeliveryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails for an id that is not in the layout, and the quoted text names the
    // field in that failure; castView then casts the view to the declared type of the field.
    target.mTabLayout = finder.castView((View) finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'"), R.id.tab_layout, "field 'mTabLayout'");
    target.mLvUnpicked = finder.castView((View) finder.findRequiredView(source, R.id.lv_unpicked, "field 'mLvUnpicked'"), R.id.lv_unpicked, "field 'mLvUnpicked'");
    target.mPtrUnpicked = finder.castView((View) finder.findRequiredView(source, R.id.ptr_unpicked, "field 'mPtrUnpicked'"), R.id.ptr_unpicked, "field 'mPtrUnpicked'");
    target.mLvPicked = finder.castView((View) finder.findRequiredView(source, R.id.lv_picked, "field 'mLvPicked'"), R.id.lv_picked, "field 'mLvPicked'");
    target.mPtrPicked = finder.castView((View) finder.findRequiredView(source, R.id.ptr_picked, "field 'mPtrPicked'"), R.id.ptr_picked, "field 'mPtrPicked'");
    target.emptyUnpicked = finder.castView((View) finder.findRequiredView(source, R.id.empty_unpicked, "field 'emptyUnpicked'"), R.id.empty_unpicked, "field 'emptyUnpicked'");
    target.emptyPicked = finder.castView((View) finder.findRequiredView(source, R.id.empty_picked, "field 'emptyPicked'"), R.id.empty_picked, "field 'emptyPicked'");
    // mTitleArea and mTitleTV are declared as plain View, so no castView step is needed.
    target.mTitleArea = (View) finder.findRequiredView(source, R.id.rl_general_header, "field 'mTitleArea'");
    target.mTitleTV = (View) finder.findRequiredView(source, R.id.tv_header_middle_title, "field 'mTitleTV'");
    View view;
    // One lookup serves both the field and the click binding, which is why the description names
    // both.
    view = (View) finder.findRequiredView(source, R.id.iv_customer_service, "field 'mIvCutomerService' and method 'onCustomerServiceClick'");
    target.mIvCutomerService = finder.castView(view, R.id.iv_customer_service, "field 'mIvCutomerService'");
    // DebouncingOnClickListener collapses rapid repeated clicks before calling doClick, so one
    // burst of taps reaches onCustomerServiceClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCustomerServiceClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The click listener set in bind stays on the view; only the references held by the target are
    // cleared.
    target.mTabLayout = null;
    target.mLvUnpicked = null;
    target.mPtrUnpicked = null;
    target.mLvPicked = null;
    target.mPtrPicked = null;
    target.emptyUnpicked = null;
    target.emptyPicked = null;
    target.mTitleArea = null;
    target.mTitleTV = null;
    target.mIvCutomerService = null;
  }
}
