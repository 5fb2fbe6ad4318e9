/*
 * Finds MsgDetailActivity's title, time and content text views by id in the source, casts each one
 * and assigns it. unbind nulls the same three fields, and showMessage checks each one for null
 * before using it.
 */
package com.talrator.gege.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class MsgDetailActivity$$ViewBinder<T extends MsgDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_title, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txt_title, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'txtTime'");
    target.txtTime = finder.castView(view, R.id.txt_time, "field 'txtTime'");
    view = finder.findRequiredView(source, R.id.txt_content, "field 'txtContent'");
    target.txtContent = finder.castView(view, R.id.txt_content, "field 'txtContent'");
  }

  @Override public void unbind(T target) {
    target.txtTitle = null;
    target.txtTime = null;
    target.txtContent = null;
  }
}
