/*
 * Binds the six views of an IMListAdapter row onto its ViewHolder fields. bind receives the
 * inflated row as source. For each id, findRequiredView looks the view up and fails with the
 * quoted field name if the id is absent, then castView checks the view against the field's type
 * before it is assigned. unbind nulls the same fields so the holder stops referencing the row's
 * views.
 */
package com.talrator.gege.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.ui.widget.IMItemAuthorInfoView;
import com.talrator.gege.ui.widget.IMItemBottomView;
import com.talrator.gege.ui.widget.IMItemDivider;
import com.talrator.gege.ui.widget.IMItemPhotoView;
import com.talrator.gege.ui.widget.IMItemTxtContentView;

public class IMListAdapter$ViewHolder$$ViewBinder<T extends IMListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is a scratch slot reused for every lookup before its cast.
    View view;
    view = (View) finder.findRequiredView(source, R.id.author_info, "field 'mAuthorInfoView'");
    target.mAuthorInfoView = (IMItemAuthorInfoView) finder.castView(view, R.id.author_info, "field 'mAuthorInfoView'");
    view = (View) finder.findRequiredView(source, R.id.txt_content, "field 'mContentView'");
    target.mContentView = (IMItemTxtContentView) finder.castView(view, R.id.txt_content, "field 'mContentView'");
    view = (View) finder.findRequiredView(source, R.id.im_photo, "field 'mPhotoView'");
    target.mPhotoView = (IMItemPhotoView) finder.castView(view, R.id.im_photo, "field 'mPhotoView'");
    view = (View) finder.findRequiredView(source, R.id.bottom_view, "field 'mBottomView'");
    target.mBottomView = (IMItemBottomView) finder.castView(view, R.id.bottom_view, "field 'mBottomView'");
    view = (View) finder.findRequiredView(source, R.id.ll_root, "field 'mLlRoot'");
    target.mLlRoot = (LinearLayout) finder.castView(view, R.id.ll_root, "field 'mLlRoot'");
    view = (View) finder.findRequiredView(source, R.id.im_divider, "field 'mIMItemDivider'");
    target.mIMItemDivider = (IMItemDivider) finder.castView(view, R.id.im_divider, "field 'mIMItemDivider'");
  }

  @Override
  public void unbind(T target) {
    // Clears each field that bind assigns; a field added to bind needs a matching line here.
    target.mAuthorInfoView = null;
    target.mContentView = null;
    target.mPhotoView = null;
    target.mBottomView = null;
    target.mLlRoot = null;
    target.mIMItemDivider = null;
  }
}
