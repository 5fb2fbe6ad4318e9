/*
 * Looks up the list, empty-state frame and pull-to-refresh layout of a MyIMActivity by id and
 * stores them in its fields. findRequiredView fails if any of the three ids is missing from the
 * source. unbind clears the same three fields.
 */
package com.talrator.gege.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class MyIMActivity$$ViewBinder<T extends MyIMActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.fl_empty, "field 'mEmptyView'");
        target.mEmptyView = finder.castView(view, R.id.fl_empty, "field 'mEmptyView'");
        view = finder.findRequiredView(source, R.id.ptr, "field 'mPtrFrameLayout'");
        target.mPtrFrameLayout = finder.castView(view, R.id.ptr, "field 'mPtrFrameLayout'");
    }

    @Override
    public void unbind(T target) {
        target.mListView = null;
        target.mEmptyView = null;
        target.mPtrFrameLayout = null;
    }
}
