/*
 * Binds the WebPageActivity web view and pull-to-refresh frame from the inflated layout by id,
 * failing if either is absent, and clears both references on unbind so the activity can drop them.
 */
package com.talrator.gege.ui.activity;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class WebPageActivity$$ViewBinder<T extends WebPageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mWebView = finder.castView(finder.findRequiredView(source, R.id.web_view, "field 'mWebView'"), R.id.web_view, "field 'mWebView'");
    target.mRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.ptr, "field 'mRefreshLayout'"), R.id.ptr, "field 'mRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.mRefreshLayout = null;
  }
}
