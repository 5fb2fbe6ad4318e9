/*
 * Finds the required photo view in a thumbnail cell, casts it to ImageView and stores it on the
 * holder; unbind clears it.
 */
package com.talrator.gege.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class IMPhotoAdapter$ViewHolder$$ViewBinder<T extends IMPhotoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.photo, "field 'mPhoto'");
    target.mPhoto = (ImageView) finder.castView(view, R.id.photo, "field 'mPhoto'");
  }

  @Override
  public void unbind(T target) {
    target.mPhoto = null;
  }
}
