/*
 * ButterKnife binder for PersonalMiddleView. bind looks up the three text views by id and casts
 * them into the target's fields, then routes taps on the balance, order and coupon containers to
 * target.onClick. unbind clears the fields. ButterKnife.bind(this) in PersonalMiddleView is what
 * runs this code.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class PersonalMiddleView$$ViewBinder<T extends com.talrator.gege.ui.widget.PersonalMiddleView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the inflated layout, and the string names
    // the field in the error.
    view = finder.findRequiredView(source, R.id.txt_balance, "field 'mTxtBalance'");
    target.mTxtBalance = finder.castView(view, R.id.txt_balance, "field 'mTxtBalance'");
    view = finder.findRequiredView(source, R.id.txt_order, "field 'mTxtOrder'");
    target.mTxtOrder = finder.castView(view, R.id.txt_order, "field 'mTxtOrder'");
    view = finder.findRequiredView(source, R.id.txt_coupon, "field 'mTxtCoupon'");
    target.mTxtCoupon = finder.castView(view, R.id.txt_coupon, "field 'mTxtCoupon'");
    view = finder.findRequiredView(source, R.id.balance, "method 'onClick'");
    // DebouncingOnClickListener drops a tap that follows another too quickly, so a fast double tap
    // opens only one screen.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.order, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.coupon, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
  }

  /**
   * Only the fields are cleared here; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mTxtBalance = null;
    target.mTxtOrder = null;
    target.mTxtCoupon = null;
  }
}
