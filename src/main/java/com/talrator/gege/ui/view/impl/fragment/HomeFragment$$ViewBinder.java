/*
 * Binds HomeFragment's view fields for ButterKnife. bind looks up each id in source through the
 * finder, which throws if the view is absent, and casts it into the matching field. For
 * choose_city and fl_title_msg it also installs a click listener that forwards to target.onClick.
 * unbind nulls the same seven fields, and HomeFragment calls it from onDestroyView so it holds no
 * views after its view is gone.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.choose_city, "field 'mTxtChooseCity' and method 'onClick'");
    target.mTxtChooseCity = finder.castView(view, R.id.choose_city, "field 'mTxtChooseCity'");
    // The debouncing listener lets a burst of rapid taps reach target.onClick only once, so the
    // city picker is not opened repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The description string is used only in the error raised when the id is missing or has the
    // wrong view type.
    view = finder.findRequiredView(source, R.id.ptr, "field 'mPtrLayout'");
    target.mPtrLayout = finder.castView(view, R.id.ptr, "field 'mPtrLayout'");
    view = finder.findRequiredView(source, R.id.home_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.home_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.out_flow_view, "field 'mHomeMainActionView'");
    target.mHomeMainActionView = finder.castView(view, R.id.out_flow_view, "field 'mHomeMainActionView'");
    view = finder.findRequiredView(source, R.id.image_title_msg, "field 'mImageTitleMsg'");
    target.mImageTitleMsg = finder.castView(view, R.id.image_title_msg, "field 'mImageTitleMsg'");
    view = finder.findRequiredView(source, R.id.title_area, "field 'mTitleArea'");
    target.mTitleArea = finder.castView(view, R.id.title_area, "field 'mTitleArea'");
    view = finder.findRequiredView(source, R.id.fl_title_msg, "field 'mMsgBtn' and method 'onClick'");
    target.mMsgBtn = finder.castView(view, R.id.fl_title_msg, "field 'mMsgBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTxtChooseCity = null;
    target.mPtrLayout = null;
    target.mListView = null;
    target.mHomeMainActionView = null;
    target.mImageTitleMsg = null;
    target.mTitleArea = null;
    target.mMsgBtn = null;
  }
}
