/*
 * Binds IMItemTxtContentView's text field to its layout child on bind and clears the field on
 * unbind; no click handling is attached here.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class IMItemTxtContentView$$ViewBinder<T extends IMItemTxtContentView> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.content, "field 'mTxtContent'");
		target.mTxtContent = finder.castView(view, R.id.content, "field 'mTxtContent'");
	}

	@Override public void unbind(T target) {
		target.mTxtContent = null;
	}
}
