/*
 * Connects the feedback layout's text box and commit button to FeedBackActivity fields. Clicks on
 * both go to target.onClick through a DebouncingOnClickListener. bind fails through the Finder if
 * either id is missing, and unbind clears both fields.
 */
package com.talrator.gege.ui.view.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class FeedBackActivity$$ViewBinder<T extends FeedBackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editTxt_content, "field 'editTxtContent' and method 'onClick'");
    target.editTxtContent = (EditText) finder.castView(view, R.id.editTxt_content, "field 'editTxtContent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btnCommit' and method 'onClick'");
    target.btnCommit = (Button) finder.castView(view, R.id.btn_commit, "field 'btnCommit'");
    // The commit button's click reaches onClick, which calls submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.editTxtContent = null;
    target.btnCommit = null;
  }
}
