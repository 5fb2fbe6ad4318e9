/*
 * Looks up six views of an OpenEBoxListActivity by resource id and casts each into the matching
 * field, and unbind clears the same fields. The activity calls bind from onCreate right after
 * setContentView, so every field is filled before initViews reads it. Each description string
 * names the target field so that a failed lookup or cast can say which binding caused it.
 */
package com.talrator.gege.ui.view.impl;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class OpenEBoxListActivity$$ViewBinder<T extends OpenEBoxListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup and the cast use the same id and label, so both halves of one binding report the
    // same field.
    view = finder.findRequiredView(source, R.id.root_address, "field 'mRootAddress'");
    target.mRootAddress = (FrameLayout) finder.castView(view, R.id.root_address, "field 'mRootAddress'");
    view = finder.findRequiredView(source, R.id.ebox_address, "field 'mTxtEboxAddress'");
    target.mTxtEboxAddress = (TextView) finder.castView(view, R.id.ebox_address, "field 'mTxtEboxAddress'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.ptr, "field 'mPtr'");
    target.mPtr = (PtrFrameLayout) finder.castView(view, R.id.ptr, "field 'mPtr'");
    view = finder.findRequiredView(source, R.id.stub_empty, "field 'mStubEmpty'");
    target.mStubEmpty = (ViewStub) finder.castView(view, R.id.stub_empty, "field 'mStubEmpty'");
    view = finder.findRequiredView(source, R.id.stub_error_position, "field 'mStubErrorPosition'");
    target.mStubErrorPosition = (ViewStub) finder.castView(view, R.id.stub_error_position, "field 'mStubErrorPosition'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field means the target no longer holds any view from the layout once it
    // is unbound.
    target.mRootAddress = null;
    target.mTxtEboxAddress = null;
    target.mRecyclerView = null;
    target.mPtr = null;
    target.mStubEmpty = null;
    target.mStubErrorPosition = null;
  }
}
