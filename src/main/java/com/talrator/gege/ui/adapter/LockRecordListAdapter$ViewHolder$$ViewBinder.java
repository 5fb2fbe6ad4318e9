/*
 * Binds the name, status and time TextViews of a lock record row to the holder. Each field takes
 * the view whose id its @Bind annotation lists, and findRequiredView stops binding with the quoted
 * field name if an id is missing. unbind nulls all three fields.
 */
package com.talrator.gege.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class LockRecordListAdapter$ViewHolder$$ViewBinder<T extends LockRecordListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.nameText, "field 'nameText'");
    target.nameText = (TextView) finder.castView(view, R.id.nameText, "field 'nameText'");
    view = (View) finder.findRequiredView(source, R.id.statusText, "field 'timeText'");
    target.timeText = (TextView) finder.castView(view, R.id.statusText, "field 'timeText'");
    view = (View) finder.findRequiredView(source, R.id.timeText, "field 'statusText'");
    target.statusText = (TextView) finder.castView(view, R.id.timeText, "field 'statusText'");
  }

  @Override
  public void unbind(T target) {
    target.nameText = null;
    target.timeText = null;
    target.statusText = null;
  }
}
