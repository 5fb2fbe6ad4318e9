/*
 * Connects the detail screen's layout views to the activity's fields and click handler. bind looks
 * up each required view by id in source, casts it into the matching field of target, and gives the
 * comment field, the emoji toggle and the post button a debouncing click listener that forwards to
 * target.onClick. unbind nulls the same nine fields, so the activity may use them only between
 * bind and unbind.
 */
package com.talrator.gege.ui.view.impl;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;
import com.talrator.gege.ui.widget.IMDetailListView;
import com.talrator.gege.ui.widget.IMItemBottomView;
import com.talrator.gege.ui.widget.ResizeRelativeLayout;
import com.rockerhieu.emojicon.EmojiconEditText;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class IMDetailActivity$$ViewBinder<T extends IMDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings name the field and method involved, and ButterKnife puts them in the
   * exception it throws when an id is missing from the layout or the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.emojicons, "field 'mEmojiconsLayout'");
    target.mEmojiconsLayout = finder.castView(view, R.id.emojicons, "field 'mEmojiconsLayout'");
    view = finder.findRequiredView(source, R.id.editTxt_content, "field 'mEditEmojicon' and method 'onClick'");
    target.mEditEmojicon = finder.castView(view, R.id.editTxt_content, "field 'mEditEmojicon'");
    // ButterKnife's debouncing listener ignores a click that arrives before the previous click has
    // been handled, so a fast double tap on the post button reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.show_input, "field 'imgShowInput' and method 'onClick'");
    target.imgShowInput = finder.castView(view, R.id.show_input, "field 'imgShowInput'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.txt_to_post_comment, "field 'txtPostComment' and method 'onClick'");
    target.txtPostComment = finder.castView(view, R.id.txt_to_post_comment, "field 'txtPostComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.ptr, "field 'mPtrFrameLayout'");
    target.mPtrFrameLayout = finder.castView(view, R.id.ptr, "field 'mPtrFrameLayout'");
    view = finder.findRequiredView(source, R.id.flow_view, "field 'mFlowBottomView'");
    target.mFlowBottomView = finder.castView(view, R.id.flow_view, "field 'mFlowBottomView'");
    view = finder.findRequiredView(source, R.id.bottom_input, "field 'mBottomInput'");
    target.mBottomInput = finder.castView(view, R.id.bottom_input, "field 'mBottomInput'");
    view = finder.findRequiredView(source, R.id.resize_relative_layout, "field 'mResizeRelativeLayout'");
    target.mResizeRelativeLayout = finder.castView(view, R.id.resize_relative_layout, "field 'mResizeRelativeLayout'");
  }

  /**
   * Only the field references are cleared here; the click listeners set in bind stay attached to
   * the views.
   */
  @Override public void unbind(T target) {
    target.mEmojiconsLayout = null;
    target.mEditEmojicon = null;
    target.imgShowInput = null;
    target.mListView = null;
    target.txtPostComment = null;
    target.mPtrFrameLayout = null;
    target.mFlowBottomView = null;
    target.mBottomInput = null;
    target.mResizeRelativeLayout = null;
  }
}
