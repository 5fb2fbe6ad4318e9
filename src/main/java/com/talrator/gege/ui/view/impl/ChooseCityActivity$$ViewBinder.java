/*
 * Connects the five views of the city chooser layout to ChooseCityActivity fields. bind finds each
 * id as a required view in source and casts it to the field's type. No listeners are set here; the
 * activity attaches its own in code. unbind sets every field back to null.
 */
package com.talrator.gege.ui.view.impl;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class ChooseCityActivity$$ViewBinder<T extends ChooseCityActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.chosen_city, "field 'mChosenCity'");
        target.mChosenCity = (TextView) finder.castView(view, R.id.chosen_city, "field 'mChosenCity'");
        view = finder.findRequiredView(source, R.id.chosen, "field 'mChosen'");
        target.mChosen = (LinearLayout) finder.castView(view, R.id.chosen, "field 'mChosen'");
        view = finder.findRequiredView(source, R.id.located_city, "field 'mLocatedCity'");
        target.mLocatedCity = (TextView) finder.castView(view, R.id.located_city, "field 'mLocatedCity'");
        view = finder.findRequiredView(source, R.id.locate, "field 'mLocate'");
        target.mLocate = (LinearLayout) finder.castView(view, R.id.locate, "field 'mLocate'");
        // The list view is bound last, and the activity sets its adapter afterwards in
        // initCityList.
        view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = (ListView) finder.castView(view, R.id.list_view, "field 'mListView'");
    }

    @Override public void unbind(T target) {
        target.mChosenCity = null;
        target.mChosen = null;
        target.mLocatedCity = null;
        target.mLocate = null;
        target.mListView = null;
    }
}
