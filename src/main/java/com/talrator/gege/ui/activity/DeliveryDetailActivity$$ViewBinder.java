/*
 * Wires the three views that DeliveryDetailActivity needs from its layout into its fields, and
 * clears them again on unbind. Each lookup uses findRequiredView, so a layout that lacks any of
 * the ids fails at bind time rather than leaving a null field.
 */
package com.talrator.gege.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class DeliveryDetailActivity$$ViewBinder<T extends DeliveryDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.logisticsLisView, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.logisticsLisView, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.fl_root_empty, "field 'flRootEmpty'");
        target.flRootEmpty = finder.castView(view, R.id.fl_root_empty, "field 'flRootEmpty'");
        view = finder.findRequiredView(source, R.id.ll_header, "field 'llHeader'");
        target.llHeader = finder.castView(view, R.id.ll_header, "field 'llHeader'");
    }

    @Override
    public void unbind(T target) {
        // After unbind the fields are null, so nothing may use these views once the binding has
        // ended.
        target.mListView = null;
        target.flRootEmpty = null;
        target.llHeader = null;
    }
}
