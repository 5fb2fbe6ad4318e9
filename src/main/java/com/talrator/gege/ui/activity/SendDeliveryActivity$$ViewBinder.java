/*
 * ButterKnife view binder that looks up the list view and the pull-to-refresh frame in the source
 * by id and assigns them to the activity's fields. A missing view makes bind fail. unbind nulls
 * both fields so the activity no longer holds the views.
 */
package com.talrator.gege.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.ui.widget.LoadMoreXListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class SendDeliveryActivity$$ViewBinder<T extends SendDeliveryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.ptr, "field 'mPtrFrameLayout'");
    target.mPtrFrameLayout = finder.castView(view, R.id.ptr, "field 'mPtrFrameLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mListView = null;
    target.mPtrFrameLayout = null;
  }
}
