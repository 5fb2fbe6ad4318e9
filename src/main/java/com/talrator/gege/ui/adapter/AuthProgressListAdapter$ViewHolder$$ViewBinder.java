/*
 * Connects the three text views of an auth progress row to the holder's fields and later releases
 * them. bind looks up each view by id in the source, failing when one is missing, and casts it to
 * the field's type; unbind sets the same three fields to null.
 */
package com.talrator.gege.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class AuthProgressListAdapter$ViewHolder$$ViewBinder<T extends AuthProgressListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameText, "field 'communityNameTv'");
    target.communityNameTv = finder.castView(view, R.id.nameText, "field 'communityNameTv'");
    view = finder.findRequiredView(source, R.id.statusText, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.statusText, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.timeText, "field 'statusTv'");
    target.statusTv = finder.castView(view, R.id.timeText, "field 'statusTv'");
  }

  @Override
  public void unbind(T target) {
    target.communityNameTv = null;
    target.timeTv = null;
    target.statusTv = null;
  }
}
