/*
 * Connects ModifyNickNameActivity's fields to its layout views. Clicks on the save, delete and
 * cancel views all go to the activity's single onClick, which tells them apart by view id. unbind
 * clears the three fields again.
 */
package com.talrator.gege.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class ModifyNickNameActivity$$ViewBinder<T extends ModifyNickNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_save, "field 'txtSave' and method 'onClick'");
    target.txtSave = finder.castView(view, R.id.txt_save, "field 'txtSave'");
    // DebouncingOnClickListener ignores a click that follows another before the main thread has
    // moved on, so a fast double tap on save reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.editTxt_name, "field 'editTxtName'");
    target.editTxtName = finder.castView(view, R.id.editTxt_name, "field 'editTxtName'");
    view = finder.findRequiredView(source, R.id.img_delete, "field 'imgDelete' and method 'onClick'");
    target.imgDelete = finder.castView(view, R.id.img_delete, "field 'imgDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // txt_cancel has no field, only a click listener, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.txt_cancel, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtSave = null;
    target.editTxtName = null;
    target.imgDelete = null;
  }
}
