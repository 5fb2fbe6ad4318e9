/*
 * Binds five views of an OpenEBoxResultActivity to its fields by resource id and attaches a click
 * listener to the result button that calls the activity's onClick. The button's lookup label names
 * both the field and the method, since that one view serves both bindings. unbind clears the
 * fields but does not remove the listener from the button.
 */
package com.talrator.gege.ui.view.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class OpenEBoxResultActivity$$ViewBinder<T extends OpenEBoxResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_result, "field 'mImgResult'");
    target.mImgResult = (ImageView) finder.castView(view, R.id.img_result, "field 'mImgResult'");
    view = finder.findRequiredView(source, R.id.ebox_status, "field 'mEboxStatus'");
    target.mEboxStatus = (TextView) finder.castView(view, R.id.ebox_status, "field 'mEboxStatus'");
    view = finder.findRequiredView(source, R.id.ebox_hint, "field 'mEboxHint'");
    target.mEboxHint = (TextView) finder.castView(view, R.id.ebox_hint, "field 'mEboxHint'");
    view = finder.findRequiredView(source, R.id.btn_result, "field 'mBtnResult' and method 'onClick'");
    target.mBtnResult = (Button) finder.castView(view, R.id.btn_result, "field 'mBtnResult'");
    // ButterKnife's debouncing listener ignores taps that arrive before it re-enables itself, so a
    // fast double tap triggers onClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.unpicked_count, "field 'mUnpickedCount'");
    target.mUnpickedCount = (TextView) finder.castView(view, R.id.unpicked_count, "field 'mUnpickedCount'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the button still holds its click listener, which refers to the
    // target.
    target.mImgResult = null;
    target.mEboxStatus = null;
    target.mEboxHint = null;
    target.mBtnResult = null;
    target.mUnpickedCount = null;
  }
}
