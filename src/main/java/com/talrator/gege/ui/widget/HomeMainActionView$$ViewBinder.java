/*
 * Binds HomeMainActionView's two count text fields and routes clicks from its four action views to
 * onClick(View) through debouncing listeners. Each listener passes the clicked view, so onClick
 * can tell the actions apart by id. unbind clears only the two fields; the four click listeners
 * stay attached to their views.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class HomeMainActionView$$ViewBinder<T extends HomeMainActionView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.delivery_count, "field 'mTxtDeliveryCount'");
    target.mTxtDeliveryCount = finder.castView(view, R.id.delivery_count, "field 'mTxtDeliveryCount'");
    view = finder.findRequiredView(source, R.id.txt_deposit_count, "field 'mTxtDepositCount'");
    target.mTxtDepositCount = finder.castView(view, R.id.txt_deposit_count, "field 'mTxtDepositCount'");
    // The deposit, my-delivery, send and scan views have no fields; they are looked up only to
    // attach listeners, and each must exist in the layout or bind fails.
    view = finder.findRequiredView(source, R.id.deposit, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.my_delivery, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.send_delivery, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.scan, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTxtDeliveryCount = null;
    target.mTxtDepositCount = null;
  }
}
