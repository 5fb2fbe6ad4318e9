/*
 * Looks up each view of ChooseBoardActivity by resource id, casts it to the field's type and
 * stores it in the matching field. It also attaches a click handler to the search text that calls
 * doSearch. bind must run after the activity's layout is set, because every lookup is a required
 * one that fails when the id is absent. unbind clears all seven fields again.
 */
package com.talrator.gege.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;
import com.talrator.gege.ui.widget.LoadMoreXListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class ChooseBoardActivity$$ViewBinder<T extends ChooseBoardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted string only names the field, and later the method, in the error raised when the
    // view cannot be found.
    view = finder.findRequiredView(source, R.id.edit_search, "field 'editSearch'");
    target.editSearch = finder.castView(view, R.id.edit_search, "field 'editSearch'");
    view = finder.findRequiredView(source, R.id.btn_default_board, "field 'btnDefaultBoard'");
    target.btnDefaultBoard = finder.castView(view, R.id.btn_default_board, "field 'btnDefaultBoard'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    // This one view serves both a field and a click binding, so its lookup description names both.
    view = finder.findRequiredView(source, R.id.txt_search, "field 'mTxtSearch' and method 'doSearch'");
    target.mTxtSearch = finder.castView(view, R.id.txt_search, "field 'mTxtSearch'");
    // The debouncing listener filters rapid repeated taps, so a burst of clicks on the search text
    // runs doSearch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doSearch();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_default_root, "field 'llDefaultRoot'");
    target.llDefaultRoot = finder.castView(view, R.id.ll_default_root, "field 'llDefaultRoot'");
    view = finder.findRequiredView(source, R.id.fl_empty, "field 'flEmpty'");
    target.flEmpty = finder.castView(view, R.id.fl_empty, "field 'flEmpty'");
    view = finder.findRequiredView(source, R.id.ptr, "field 'mPtrFrameLayout'");
    target.mPtrFrameLayout = finder.castView(view, R.id.ptr, "field 'mPtrFrameLayout'");
  }

  /**
   * Only the fields are nulled here; the click listener set in bind stays on the view itself.
   */
  @Override public void unbind(T target) {
    target.editSearch = null;
    target.btnDefaultBoard = null;
    target.mListView = null;
    target.mTxtSearch = null;
    target.llDefaultRoot = null;
    target.flEmpty = null;
    target.mPtrFrameLayout = null;
  }
}
