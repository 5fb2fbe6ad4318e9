package com.talrator.gege.util.photopicker;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

/**
 * Binds the photo grid, the folder list and the folder bar by id, as ButterKnife's processor
 * would; the folder bar is also a click target.
 */
public class PhotoPickerActivity$$ViewBinder<T extends PhotoPickerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gv_photo, "field 'grid'");
    target.grid = finder.castView(view, R.id.gv_photo, "field 'grid'");
    view = finder.findRequiredView(source, R.id.lv_folder, "field 'folderList'");
    target.folderList = finder.castView(view, R.id.lv_folder, "field 'folderList'");
    view = finder.findRequiredView(source, R.id.tv_folder, "field 'folderText' and method 'onFolderClick'");
    target.folderText = finder.castView(view, R.id.tv_folder, "field 'folderText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onFolderClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.grid = null;
    target.folderList = null;
    target.folderText = null;
  }
}
