/*
 * Binds IMItemPhotoView's single image, tag label, grid and photo container to the inflated layout
 * and sends taps on the single image to the widget's onClick. Only the single image gets a
 * listener from this binder; grid cells get none. unbind nulls all four fields.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class IMItemPhotoView$$ViewBinder<T extends IMItemPhotoView> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.single_pic, "field 'mSinglePic' and method 'onClick'");
		target.mSinglePic = finder.castView(view, R.id.single_pic, "field 'mSinglePic'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.onClick(view);
			}
		});
		view = finder.findRequiredView(source, R.id.tag, "field 'mTag'");
		target.mTag = finder.castView(view, R.id.tag, "field 'mTag'");
		view = finder.findRequiredView(source, R.id.gridview, "field 'mGridView'");
		target.mGridView = finder.castView(view, R.id.gridview, "field 'mGridView'");
		view = finder.findRequiredView(source, R.id.photo_container, "field 'mPhotoContainer'");
		target.mPhotoContainer = finder.castView(view, R.id.photo_container, "field 'mPhotoContainer'");
	}

	@Override public void unbind(T target) {
		target.mSinglePic = null;
		target.mTag = null;
		target.mGridView = null;
		target.mPhotoContainer = null;
	}
}
