/*
 * When ButterKnife.bind runs on a SendIMAdapter.ViewHolder, fills its imgPhoto and imgDelete
 * fields from the row's img_photo and img_delete views. A missing view fails with the quoted field
 * name in the message. unbind sets both fields back to null.
 */
package com.talrator.gege.util.photopicker.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class SendIMAdapter$ViewHolder$$ViewBinder<T extends SendIMAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_photo, "field 'imgPhoto'");
    target.imgPhoto = finder.castView(view, R.id.img_photo, "field 'imgPhoto'");
    view = finder.findRequiredView(source, R.id.img_delete, "field 'imgDelete'");
    target.imgDelete = finder.castView(view, R.id.img_delete, "field 'imgDelete'");
  }

  @Override public void unbind(T target) {
    target.imgPhoto = null;
    target.imgDelete = null;
  }
}
