/*
 * Connects IMItemAuthorInfoView's view fields to the children of its inflated layout and sends
 * taps on the delete icon to the widget's onClick. bind has to run after the layout is inflated,
 * because each lookup by id fails with the quoted field description when that child is missing.
 * unbind nulls the five fields but leaves the delete listener attached to the view.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class IMItemAuthorInfoView$$ViewBinder<T extends IMItemAuthorInfoView> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.img_avatar, "field 'mImgAvatar'");
		target.mImgAvatar = finder.castView(view, R.id.img_avatar, "field 'mImgAvatar'");
		view = finder.findRequiredView(source, R.id.txt_name, "field 'mTxtName'");
		target.mTxtName = finder.castView(view, R.id.txt_name, "field 'mTxtName'");
		view = finder.findRequiredView(source, R.id.txt_time, "field 'mTxtTime'");
		target.mTxtTime = finder.castView(view, R.id.txt_time, "field 'mTxtTime'");
		view = finder.findRequiredView(source, R.id.txt_tag, "field 'mTxtTag'");
		target.mTxtTag = finder.castView(view, R.id.txt_tag, "field 'mTxtTag'");
		view = finder.findRequiredView(source, R.id.img_delete, "field 'mImgDelete' and method 'onClick'");
		target.mImgDelete = finder.castView(view, R.id.img_delete, "field 'mImgDelete'");
		// DebouncingOnClickListener ignores further clicks until a posted reset runs after the
		// first one, so a rapid double tap reaches onClick only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.onClick(view);
			}
		});
	}

	@Override public void unbind(T target) {
		target.mImgAvatar = null;
		target.mTxtName = null;
		target.mTxtTime = null;
		target.mTxtTag = null;
		target.mImgDelete = null;
	}
}
