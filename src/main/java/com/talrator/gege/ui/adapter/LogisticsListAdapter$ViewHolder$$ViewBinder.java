/*
 * Binds the timeline row views of LogisticsListAdapter to its holder: the connecting line as a
 * plain View, the title and time as TextViews, and the point as a CircleImageView. A missing id
 * fails in findRequiredView with the quoted field name, and unbind nulls all four fields.
 */
package com.talrator.gege.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.ui.widget.CircleImageView;

public class LogisticsListAdapter$ViewHolder$$ViewBinder<T extends LogisticsListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.lineView, "field 'lineView'");
    // lineView is stored without castView because the field is declared as a plain View.
    target.lineView = view;
    view = (View) finder.findRequiredView(source, R.id.titleText, "field 'titleText'");
    target.titleText = (TextView) finder.castView(view, R.id.titleText, "field 'titleText'");
    view = (View) finder.findRequiredView(source, R.id.timeText, "field 'timeText'");
    target.timeText = (TextView) finder.castView(view, R.id.timeText, "field 'timeText'");
    view = (View) finder.findRequiredView(source, R.id.pointImage, "field 'pointImage'");
    target.pointImage = (CircleImageView) finder.castView(view, R.id.pointImage, "field 'pointImage'");
  }

  @Override
  public void unbind(T target) {
    target.lineView = null;
    target.titleText = null;
    target.timeText = null;
    target.pointImage = null;
  }
}
