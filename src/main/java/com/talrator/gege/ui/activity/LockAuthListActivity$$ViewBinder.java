/*
 * Connects the two ListViews and the two empty-state FrameLayouts of LockAuthListActivity to its
 * fields. Every lookup uses findRequiredView, so binding fails at once if any of the four ids is
 * absent, and each view is cast to its field's declared type.
 */
package com.talrator.gege.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class LockAuthListActivity$$ViewBinder<T extends LockAuthListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lv_authList, "field 'mLockListView'");
        target.mLockListView = finder.castView(view, R.id.lv_authList, "field 'mLockListView'");
        view = finder.findRequiredView(source, R.id.lv_auth_process, "field 'mAuthProgressListView'");
        target.mAuthProgressListView = finder.castView(view, R.id.lv_auth_process, "field 'mAuthProgressListView'");
        view = finder.findRequiredView(source, R.id.empty_no_key, "field 'emptyNoKey'");
        target.emptyNoKey = finder.castView(view, R.id.empty_no_key, "field 'emptyNoKey'");
        view = finder.findRequiredView(source, R.id.empty_no_apply, "field 'emptyNoApply'");
        target.emptyNoApply = finder.castView(view, R.id.empty_no_apply, "field 'emptyNoApply'");
    }

    @Override
    public void unbind(T target) {
        // After unbind all four fields are null. The activity's empty-view helpers check each one
        // for null before touching it.
        target.mLockListView = null;
        target.mAuthProgressListView = null;
        target.emptyNoKey = null;
        target.emptyNoApply = null;
    }
}
