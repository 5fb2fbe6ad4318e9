package com.talrator.gege.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.talrator.gege.R;

/**
 * Binds the company list by id, as ButterKnife's processor would; binding fails if it is missing.
 */
public class DeliveryCompanyActivity$$ViewBinder<T extends DeliveryCompanyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_company, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.lv_company, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
