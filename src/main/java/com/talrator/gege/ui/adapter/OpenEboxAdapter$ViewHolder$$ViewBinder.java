/*
 * Fills the two view fields of OpenEboxAdapter.ViewHolder from a row layout in bind and sets them
 * back to null in unbind.
 */
package com.talrator.gege.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class OpenEboxAdapter$ViewHolder$$ViewBinder<T extends OpenEboxAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks the id, and castView then casts the
    // view to the field's type.
    view = finder.findRequiredView(source, R.id.box_name, "field 'boxName'");
    target.boxName = finder.castView(view, R.id.box_name, "field 'boxName'");
    view = finder.findRequiredView(source, R.id.open_box, "field 'openBox'");
    target.openBox = finder.castView(view, R.id.open_box, "field 'openBox'");
  }

  @Override public void unbind(T target) {
    target.boxName = null;
    target.openBox = null;
  }
}
