/*
 * Binds ApplyAuthActivity's two input fields and its commit button by id. It attaches a debounced
 * listener that calls onCommitBtnClick with no view argument. unbind clears all three fields.
 */
package com.talrator.gege.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class ApplyAuthActivity$$ViewBinder<T extends ApplyAuthActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_inputName, "field 'etInputName'");
    target.etInputName = finder.castView(view, R.id.et_inputName, "field 'etInputName'");
    view = finder.findRequiredView(source, R.id.et_inputDetailAddress, "field 'etInputDetailAddress'");
    target.etInputDetailAddress = finder.castView(view, R.id.et_inputDetailAddress, "field 'etInputDetailAddress'");
    // One lookup serves both the field and the click handler, so the description names both.
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btnCommit' and method 'onCommitBtnClick'");
    target.btnCommit = finder.castView(view, R.id.btn_commit, "field 'btnCommit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommitBtnClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.etInputName = null;
    target.etInputDetailAddress = null;
    target.btnCommit = null;
  }
}
