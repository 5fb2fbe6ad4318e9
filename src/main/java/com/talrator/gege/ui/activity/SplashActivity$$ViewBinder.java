/*
 * Generated ButterKnife binder that looks up the required img_bg view in the source, casts it and
 * stores it in the splash activity's mSplashImage field, then clears that field again on unbind.
 */
package com.talrator.gege.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_bg, "field 'mSplashImage'");
    target.mSplashImage = finder.castView(view, R.id.img_bg, "field 'mSplashImage'");
  }

  @Override public void unbind(T target) {
    target.mSplashImage = null;
  }
}
