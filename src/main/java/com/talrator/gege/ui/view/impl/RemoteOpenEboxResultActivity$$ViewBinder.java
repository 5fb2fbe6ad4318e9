/*
 * Binds the six views of the open-result screen into the activity's fields. Taps on the again-open
 * link and the retry button both go to the activity's single onClick, which tells them apart by
 * view id. bind must run after the layout is set, because each lookup is required and fails when
 * the id is missing. unbind clears the same six fields.
 */
package com.talrator.gege.ui.view.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class RemoteOpenEboxResultActivity$$ViewBinder<T extends RemoteOpenEboxResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up first and then cast to the field's type; the text names the field for
    // the error raised when either step fails.
    view = finder.findRequiredView(source, R.id.iv_open_ebox_result, "field 'mIvOpenEboxResult'");
    target.mIvOpenEboxResult = finder.castView(view, R.id.iv_open_ebox_result, "field 'mIvOpenEboxResult'");
    view = finder.findRequiredView(source, R.id.tv_box_number, "field 'mTvBoxNumber'");
    target.mTvBoxNumber = finder.castView(view, R.id.tv_box_number, "field 'mTvBoxNumber'");
    view = finder.findRequiredView(source, R.id.tv_description, "field 'mTvDescription'");
    target.mTvDescription = finder.castView(view, R.id.tv_description, "field 'mTvDescription'");
    view = finder.findRequiredView(source, R.id.tv_delivery_number, "field 'mTvDeliveryNumber'");
    target.mTvDeliveryNumber = finder.castView(view, R.id.tv_delivery_number, "field 'mTvDeliveryNumber'");
    view = finder.findRequiredView(source, R.id.tv_again_open, "field 'mTvAgainOpen' and method 'onClick'");
    target.mTvAgainOpen = finder.castView(view, R.id.tv_again_open, "field 'mTvAgainOpen'");
    // The debouncing listener ignores repeat taps in quick succession, so a double tap does not
    // call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_again, "field 'mBtnAgain' and method 'onClick'");
    target.mBtnAgain = finder.castView(view, R.id.btn_again, "field 'mBtnAgain'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls every bound field so the activity holds no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mIvOpenEboxResult = null;
    target.mTvBoxNumber = null;
    target.mTvDescription = null;
    target.mTvDeliveryNumber = null;
    target.mTvAgainOpen = null;
    target.mBtnAgain = null;
  }
}
