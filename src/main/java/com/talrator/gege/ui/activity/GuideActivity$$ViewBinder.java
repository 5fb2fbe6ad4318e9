/*
 * Binds the guide ViewPager into GuideActivity's mGuidePage and fails at bind time if the layout
 * lacks the id. Unbind clears the field so the pager can be released.
 */
package com.talrator.gege.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class GuideActivity$$ViewBinder<T extends com.talrator.gege.ui.activity.GuideActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.vp_guide, "field 'mGuidePage'");
        target.mGuidePage = finder.castView(view, R.id.vp_guide, "field 'mGuidePage'");
    }

    @Override
    public void unbind(T target) {
        target.mGuidePage = null;
    }
}
