/*
 * Connects IMFragment's annotated fields to the views in an inflated layout and routes clicks on
 * four of them into the fragment's single onClick handler. bind looks up each view by id in
 * source, casts it to the field's declared type and stores it on target. It also attaches a
 * debounced click listener wherever a field or method is bound for clicks. unbind later nulls
 * every stored field, so bind must run before the fragment touches its views.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class IMFragment$$ViewBinder<T extends IMFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws rather than returning null when the id is missing, and the
        // quoted text names the field or method in that error; castView then converts to the
        // field's declared type, so a view of the wrong type also fails here.
        view = finder.findRequiredView(source, R.id.txt_title, "field 'mTxtTitle'");
        target.mTxtTitle = finder.castView(view, R.id.txt_title, "field 'mTxtTitle'");
        view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.ptr, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.ptr, "field 'mRefreshLayout'");
        view = finder.findRequiredView(source, R.id.stub_list_empty, "field 'mStubEmpty'");
        // The field is declared as a plain View, so no cast is needed.
        target.mStubEmpty = view;
        view = finder.findRequiredView(source, R.id.people_count, "field 'mTitlePepleCount' and method 'onClick'");
        target.mTitlePepleCount = finder.castView(view, R.id.people_count, "field 'mTitlePepleCount'");
        // The people_count, fab_im, ll_root and img_hide_hint views each get a debouncing listener
        // that drops rapid repeat clicks, and every one forwards to target.onClick, which tells
        // them apart by view id.
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View v
            ) {
              target.onClick(v);
            }
          });
        view = finder.findRequiredView(source, R.id.hint_people_count, "field 'mHintPeopleCount'");
        target.mHintPeopleCount = finder.castView(view, R.id.hint_people_count, "field 'mHintPeopleCount'");
        view = finder.findRequiredView(source, R.id.hint_net_error, "field 'mHintNetError'");
        target.mHintNetError = finder.castView(view, R.id.hint_net_error, "field 'mHintNetError'");
        view = finder.findRequiredView(source, R.id.title_area, "field 'mTitleArea'");
        target.mTitleArea = finder.castView(view, R.id.title_area, "field 'mTitleArea'");
        view = finder.findRequiredView(source, R.id.fab_im, "field 'mSendIMBtn' and method 'onClick'");
        target.mSendIMBtn = view;
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View v
            ) {
              target.onClick(v);
            }
          });
        // ll_root and img_hide_hint get listeners but no fields, so unbind has nothing to clear
        // for them.
        view = finder.findRequiredView(source, R.id.ll_root, "method 'onClick'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View v
            ) {
              target.onClick(v);
            }
          });
        view = finder.findRequiredView(source, R.id.img_hide_hint, "method 'onClick'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View v
            ) {
              target.onClick(v);
            }
          });
    }

    /**
     * Clears the nine view fields bound above; IMFragment's null checks in scrollToTop and
     * hideErrorViews depend on these fields being null after unbinding.
     */
    @Override public void unbind(T target) {
        target.mTxtTitle = null;
        target.mListView = null;
        target.mRefreshLayout = null;
        target.mStubEmpty = null;
        target.mTitlePepleCount = null;
        target.mHintPeopleCount = null;
        target.mHintNetError = null;
        target.mTitleArea = null;
        target.mSendIMBtn = null;
    }
}
