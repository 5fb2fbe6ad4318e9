/*
 * Generated ButterKnife binder for the timeout-payment screen. It looks up six required views by
 * id, casts each one and assigns it to the matching field, and on unbind sets all six fields back
 * to null. Each description string names the field in the error that is reported when a required
 * view is missing.
 */
package com.talrator.gege.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class TimeoutPayActivivy$$ViewBinder<T extends TimeoutPayActivivy> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout without any one of these ids fails binding instead of
   * leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_delivery_at, "field 'mTvDeliveryAt'");
    target.mTvDeliveryAt = finder.castView(view, R.id.tv_delivery_at, "field 'mTvDeliveryAt'");
    view = finder.findRequiredView(source, R.id.tv_free_time, "field 'mTvFreeTime'");
    target.mTvFreeTime = finder.castView(view, R.id.tv_free_time, "field 'mTvFreeTime'");
    view = finder.findRequiredView(source, R.id.tv_timeout_time, "field 'mTvTimeoutTime'");
    target.mTvTimeoutTime = finder.castView(view, R.id.tv_timeout_time, "field 'mTvTimeoutTime'");
    view = finder.findRequiredView(source, R.id.tv_hint, "field 'mTvHint'");
    target.mTvHint = finder.castView(view, R.id.tv_hint, "field 'mTvHint'");
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'mBtnPay'");
    target.mBtnPay = finder.castView(view, R.id.btn_pay, "field 'mBtnPay'");
  }

  /**
   * Clears each bound field so the target no longer holds references to its views once they are
   * released.
   */
  @Override public void unbind(T target) {
    target.mTvTitle = null;
    target.mTvDeliveryAt = null;
    target.mTvFreeTime = null;
    target.mTvTimeoutTime = null;
    target.mTvHint = null;
    target.mBtnPay = null;
  }
}
