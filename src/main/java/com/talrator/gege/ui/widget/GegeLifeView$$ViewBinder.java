/*
 * Binds GegeLifeView's annotated fields and click handler to views found by id in the given
 * source. Every lookup uses findRequiredView, so a layout missing any of these ids fails at bind
 * time with a message naming the field or method. The three recommend images and the gege_life
 * view all send clicks to the target's onClick through DebouncingOnClickListener, which debounces
 * repeated clicks. unbind clears the five view fields so the target no longer holds them.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class GegeLifeView$$ViewBinder<T extends GegeLifeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recommend_1, "field 'mRecommend1' and method 'onClick'");
    target.mRecommend1 = finder.castView(view, R.id.recommend_1, "field 'mRecommend1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.recommend_2, "field 'mRecommend2' and method 'onClick'");
    target.mRecommend2 = finder.castView(view, R.id.recommend_2, "field 'mRecommend2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.recommend_3, "field 'mRecommend3' and method 'onClick'");
    target.mRecommend3 = finder.castView(view, R.id.recommend_3, "field 'mRecommend3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The two service containers are bound without click handlers; GegeLifeView resizes them after
    // binding.
    view = finder.findRequiredView(source, R.id.service_root, "field 'mServiceRootView'");
    target.mServiceRootView = finder.castView(view, R.id.service_root, "field 'mServiceRootView'");
    view = finder.findRequiredView(source, R.id.service2_root, "field 'mService2RootView'");
    target.mService2RootView = finder.castView(view, R.id.service2_root, "field 'mService2RootView'");
    // gege_life gets only a click handler and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.gege_life, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Listeners set in bind stay on the views; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.mRecommend1 = null;
    target.mRecommend2 = null;
    target.mRecommend3 = null;
    target.mServiceRootView = null;
    target.mService2RootView = null;
  }
}
