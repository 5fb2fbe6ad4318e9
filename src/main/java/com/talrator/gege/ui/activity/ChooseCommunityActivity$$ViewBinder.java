/*
 * Looks up the city radio group and the community list of ChooseCommunityActivity by resource id
 * and stores them in its fields. The lookups are required, so both views must be present. unbind
 * nulls both fields again.
 */
package com.talrator.gege.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class ChooseCommunityActivity$$ViewBinder<T extends ChooseCommunityActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rg_city, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.rg_city, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.lv_community, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.lv_community, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mRadioGroup = null;
    target.mListView = null;
  }
}
