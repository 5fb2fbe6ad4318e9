/*
 * Wires an AboutActivity's views for ButterKnife. bind looks up two required views by id and casts
 * them into the activity's version-name and phone fields. It then gives five other views debounced
 * click listeners that all forward to the same onClick, which tells them apart by view id. unbind
 * clears only the two fields. Each description string names the field or method that its id is
 * bound to.
 */
package com.talrator.gege.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_version_name, "field 'mAppVersionName'");
    target.mAppVersionName = finder.castView(view, R.id.app_version_name, "field 'mAppVersionName'");
    view = finder.findRequiredView(source, R.id.txt_customer_phone, "field 'mPhoneTextView'");
    target.mPhoneTextView = finder.castView(view, R.id.txt_customer_phone, "field 'mPhoneTextView'");
    // All five listener ids go to one handler, so a new clickable view added here also needs a
    // matching case in AboutActivity.onClick, or its click does nothing.
    view = finder.findRequiredView(source, R.id.txt_protocol, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_privacy, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_call_server, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_copy_wx, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_update, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.mAppVersionName = null;
    target.mPhoneTextView = null;
  }
}
