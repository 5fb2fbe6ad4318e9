/*
 * Wires IMItemBottomView's four display fields to their layout children and attaches click
 * listeners to the share, comment and like containers. Each listener forwards to the widget's
 * single onClick, which switches on the view id. The three clickable views are not kept in fields,
 * so unbind clears only the display references and the listeners stay on the views.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class IMItemBottomView$$ViewBinder<T extends IMItemBottomView> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.like_count, "field 'mTxtLike'");
		target.mTxtLike = finder.castView(view, R.id.like_count, "field 'mTxtLike'");
		view = finder.findRequiredView(source, R.id.txt_comment, "field 'mTxtComment'");
		target.mTxtComment = finder.castView(view, R.id.txt_comment, "field 'mTxtComment'");
		view = finder.findRequiredView(source, R.id.txt_share, "field 'mTxtShare'");
		target.mTxtShare = finder.castView(view, R.id.txt_share, "field 'mTxtShare'");
		view = finder.findRequiredView(source, R.id.like_status, "field 'mImgLikeStatus'");
		target.mImgLikeStatus = finder.castView(view, R.id.like_status, "field 'mImgLikeStatus'");
		// These three views are looked up only to attach listeners. As with the fields, the lookup
		// fails with the quoted description if the layout has no such id.
		view = finder.findRequiredView(source, R.id.share, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.onClick(view);
			}
		});
		view = finder.findRequiredView(source, R.id.comment, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.onClick(view);
			}
		});
		view = finder.findRequiredView(source, R.id.like, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.onClick(view);
			}
		});
	}

	@Override public void unbind(T target) {
		target.mTxtLike = null;
		target.mTxtComment = null;
		target.mTxtShare = null;
		target.mImgLikeStatus = null;
	}
}
