/*
 * Wires each view field of HomeHeaderView to its view in the inflated header layout, and later
 * clears those fields. bind looks up each id in source through the ButterKnife Finder, casts the
 * view to the field's type and stores it on target. The choice title is also given a debouncing
 * click listener that calls target.onClick(). unbind nulls the same twenty-one fields. This class
 * can assign those fields directly only because they are package-private and both classes share a
 * package.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class HomeHeaderView$$ViewBinder<T extends HomeHeaderView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from source, so every id used here must exist in
   * the header layout; the quoted text names the field in that error. castView casts to the
   * field's declared type, so a field type that no longer matches the layout fails here when the
   * view is bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The four slots repeat one pattern of image, count text, label and container, with ids ending
    // in 1 to 4.
    view = finder.findRequiredView(source, R.id.img_1, "field 'img1'");
    target.img1 = finder.castView(view, R.id.img_1, "field 'img1'");
    view = finder.findRequiredView(source, R.id.txt_count_1, "field 'txtCount1'");
    target.txtCount1 = finder.castView(view, R.id.txt_count_1, "field 'txtCount1'");
    view = finder.findRequiredView(source, R.id.tv_1, "field 'tv1'");
    target.tv1 = finder.castView(view, R.id.tv_1, "field 'tv1'");
    view = finder.findRequiredView(source, R.id.action1, "field 'action1'");
    target.action1 = finder.castView(view, R.id.action1, "field 'action1'");
    view = finder.findRequiredView(source, R.id.img_2, "field 'img2'");
    target.img2 = finder.castView(view, R.id.img_2, "field 'img2'");
    view = finder.findRequiredView(source, R.id.txt_count_2, "field 'txtCount2'");
    target.txtCount2 = finder.castView(view, R.id.txt_count_2, "field 'txtCount2'");
    view = finder.findRequiredView(source, R.id.tv_2, "field 'tv2'");
    target.tv2 = finder.castView(view, R.id.tv_2, "field 'tv2'");
    view = finder.findRequiredView(source, R.id.action2, "field 'action2'");
    target.action2 = finder.castView(view, R.id.action2, "field 'action2'");
    view = finder.findRequiredView(source, R.id.img_3, "field 'img3'");
    target.img3 = finder.castView(view, R.id.img_3, "field 'img3'");
    view = finder.findRequiredView(source, R.id.txt_count_3, "field 'txtCount3'");
    target.txtCount3 = finder.castView(view, R.id.txt_count_3, "field 'txtCount3'");
    view = finder.findRequiredView(source, R.id.tv_3, "field 'tv3'");
    target.tv3 = finder.castView(view, R.id.tv_3, "field 'tv3'");
    view = finder.findRequiredView(source, R.id.action3, "field 'action3'");
    target.action3 = finder.castView(view, R.id.action3, "field 'action3'");
    view = finder.findRequiredView(source, R.id.img_4, "field 'img4'");
    target.img4 = finder.castView(view, R.id.img_4, "field 'img4'");
    view = finder.findRequiredView(source, R.id.txt_count_4, "field 'txtCount4'");
    target.txtCount4 = finder.castView(view, R.id.txt_count_4, "field 'txtCount4'");
    view = finder.findRequiredView(source, R.id.tv_4, "field 'tv4'");
    target.tv4 = finder.castView(view, R.id.tv_4, "field 'tv4'");
    view = finder.findRequiredView(source, R.id.action4, "field 'action4'");
    target.action4 = finder.castView(view, R.id.action4, "field 'action4'");
    view = finder.findRequiredView(source, R.id.ll_property, "field 'llProperty'");
    target.llProperty = finder.castView(view, R.id.ll_property, "field 'llProperty'");
    view = finder.findRequiredView(source, R.id.banner_default, "field 'mDefaultBanner'");
    target.mDefaultBanner = finder.castView(view, R.id.banner_default, "field 'mDefaultBanner'");
    view = finder.findRequiredView(source, R.id.banner, "field 'mBanner'");
    target.mBanner = finder.castView(view, R.id.banner, "field 'mBanner'");
    view = finder.findRequiredView(source, R.id.gege_life, "field 'mGegeLifeView'");
    target.mGegeLifeView = finder.castView(view, R.id.gege_life, "field 'mGegeLifeView'");
    // The description names both a field and a method because this one view backs a field and also
    // receives the click binding.
    view = finder.findRequiredView(source, R.id.title_gege_choice, "field 'titleGegeChoice' and method 'onClick'");
    target.titleGegeChoice = finder.castView(view, R.id.title_gege_choice, "field 'titleGegeChoice'");
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it after
    // the current one, so a fast double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listener attached in bind stays on the title
   * view.
   */
  @Override public void unbind(T target) {
    target.img1 = null;
    target.txtCount1 = null;
    target.tv1 = null;
    target.action1 = null;
    target.img2 = null;
    target.txtCount2 = null;
    target.tv2 = null;
    target.action2 = null;
    target.img3 = null;
    target.txtCount3 = null;
    target.tv3 = null;
    target.action3 = null;
    target.img4 = null;
    target.txtCount4 = null;
    target.tv4 = null;
    target.action4 = null;
    target.llProperty = null;
    target.mDefaultBanner = null;
    target.mBanner = null;
    target.mGegeLifeView = null;
    target.titleGegeChoice = null;
  }
}
